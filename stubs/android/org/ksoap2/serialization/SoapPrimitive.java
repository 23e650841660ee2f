// Replaces org.ksoap2.serialization.SoapPrimitive of ksoap2-android (not served here): an untyped
// leaf of an answer, whose toString() is its text, as the webServices classes read it.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
