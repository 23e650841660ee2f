// Replaces org.ksoap2.serialization.PropertyInfo of ksoap2-android (not served here): a named value,
// written from the webServices classes' calls.
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class STRING_CLASS = String.class;
    public static final Class BOOLEAN_CLASS = Boolean.class;

    public String name;
    public Object type;
    private Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
