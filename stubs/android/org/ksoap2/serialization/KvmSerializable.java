// Replaces org.ksoap2.serialization.KvmSerializable of ksoap2-android (not served here): the four
// methods model/ListeArticle implements, nothing more.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
