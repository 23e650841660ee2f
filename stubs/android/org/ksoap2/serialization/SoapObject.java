// Replaces org.ksoap2.serialization.SoapObject of ksoap2-android (not served here): a request, or a
// complex element of an answer, written from the webServices classes' calls.
package org.ksoap2.serialization;

import java.util.Vector;

public class SoapObject {

    protected String namespace;
    protected String name;
    protected Vector<PropertyInfo> properties = new Vector<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.setValue(value);
        return addProperty(info);
    }

    public SoapObject addProperty(PropertyInfo info) {
        properties.addElement(info);
        return this;
    }

    // a bad index throws ArrayIndexOutOfBoundsException
    public Object getProperty(int index) {
        return properties.elementAt(index).getValue();
    }

    // first child of that (local) name; a missing name throws
    public Object getProperty(String name) {
        for (PropertyInfo info : properties) {
            if (name.equals(info.name))
                return info.getValue();
        }
        throw new RuntimeException("illegal property: " + name);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public PropertyInfo getPropertyInfo(int index) {
        return properties.elementAt(index);
    }

    // name{child=value; child2=value; }: an empty element reads "anyType{}"
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo info : properties)
            sb.append(info.name).append('=').append(info.getValue()).append("; ");
        return sb.append('}').toString();
    }
}
