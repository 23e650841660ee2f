// Replaces org.ksoap2.serialization.SoapSerializationEnvelope of ksoap2-android (not served here):
// writes the request and reads the answer as the webServices classes send and read them, written
// from their calls, not from the library.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the request as one string by hand, where ksoap2 writes through an XmlSerializer. It reads
 * the answer into bodyIn only as a SoapFault, nested SoapObjects, String, Integer, Long, Boolean,
 * SoapPrimitive or null.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    // class -> {namespace, type name}, for the i:type of KvmSerializable values
    private final Map<Class, String[]> mappings = new HashMap<Class, String[]>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Here a mapping only names the i:type of written KvmSerializable values and never builds an
     * object when reading. In ksoap2 the same mapping also makes reading create an instance of
     * that class.
     */
    public void addMapping(String namespace, String name, Class clazz) {
        mappings.put(clazz, new String[]{namespace, name});
    }

    // ---- request ----

    @Override
    public String write() {
        SoapObject op = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder();
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV)
                .append("\"><v:Header /><v:Body>");
        sb.append("<n0:").append(op.getName()).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"")
                .append(escape(op.getNamespace())).append('"');
        if (op.getPropertyCount() == 0) {
            sb.append(" />");
        } else {
            sb.append('>');
            for (int i = 0; i < op.getPropertyCount(); i++) {
                PropertyInfo info = op.getPropertyInfo(i);
                writeProperty(sb, info.name, info.getValue(), op.getNamespace());
            }
            sb.append("</n0:").append(op.getName()).append('>');
        }
        return sb.append("</v:Body></v:Envelope>").toString();
    }

    // an unqualified element with its i:type; null is i:null="true", a KvmSerializable is written
    // child by child from its property info
    private void writeProperty(StringBuilder sb, String name, Object value, String ns) {
        sb.append('<').append(name);
        if (value == null) {
            sb.append(" i:null=\"true\" />");
            return;
        }
        if (value instanceof KvmSerializable) {
            KvmSerializable kvm = (KvmSerializable) value;
            String[] type = mappings.get(value.getClass());
            if (type != null && type[0].equals(ns))
                sb.append(" i:type=\"n0:").append(type[1]).append('"');
            else if (type != null)
                sb.append(" i:type=\"n1:").append(type[1]).append("\" xmlns:n1=\"").append(escape(type[0])).append('"');
            sb.append('>');
            for (int i = 0; i < kvm.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                kvm.getPropertyInfo(i, null, info);
                writeProperty(sb, info.name, kvm.getProperty(i), ns);
            }
        } else {
            String type = value instanceof Integer ? "int" : value instanceof Long ? "long"
                    : value instanceof Boolean ? "boolean" : "string";
            sb.append(" i:type=\"d:").append(type).append("\">").append(escape(value.toString()));
        }
        sb.append("</").append(name).append('>');
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---- answer ----

    @Override
    public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
        p.nextTag(); // Envelope
        while (p.nextTag() == XmlPullParser.START_TAG && !"Body".equals(p.getName()))
            skip(p); // Header
        if (p.getEventType() != XmlPullParser.START_TAG)
            throw new XmlPullParserException("no soap Body", p, null);
        if (p.nextTag() != XmlPullParser.START_TAG) {
            bodyIn = null; // empty Body
            return;
        }
        if ("Fault".equals(p.getName()) && ENV.equals(p.getNamespace()))
            bodyIn = readFault(p);
        else
            bodyIn = read(p, true);
    }

    private SoapFault readFault(XmlPullParser p) throws IOException, XmlPullParserException {
        SoapFault fault = new SoapFault();
        while (p.nextTag() == XmlPullParser.START_TAG) {
            String name = p.getName();
            if ("detail".equals(name)) {
                // The detail element is skipped, whereas ksoap2's SoapFault parses it into its
                // detail field.
                skip(p);
            } else {
                String text = p.nextText();
                if ("faultcode".equals(name)) fault.faultcode = text;
                else if ("faultstring".equals(name)) fault.faultstring = text;
                else if ("faultactor".equals(name)) fault.faultactor = text;
                else throw new RuntimeException("unexpected tag:" + name);
            }
        }
        return fault;
    }

    // the element at the parser (START_TAG) up to its END_TAG: a SoapObject when it has children
    // (added by local name) or is empty ("anyType{}"), the text of a leaf, null for i:nil / i:null
    private Object read(XmlPullParser p, boolean top) throws IOException, XmlPullParserException {
        String ns = p.getNamespace(), name = p.getName();
        if ("true".equals(p.getAttributeValue(XSI, "nil")) || "true".equals(p.getAttributeValue(XSI, "null"))) {
            skip(p);
            return null;
        }
        // An href attribute is not followed here, so multiRef answers come back unresolved, unlike
        // ksoap2, which resolves them by id.
        String type = p.getAttributeValue(XSI, "type");
        SoapObject so = null;
        StringBuilder text = new StringBuilder();
        while (p.next() != XmlPullParser.END_TAG) {
            if (p.getEventType() == XmlPullParser.START_TAG) {
                if (so == null)
                    so = top ? new SoapObject(ns, name) : new SoapObject(XSD, "anyType");
                String child = p.getName();
                so.addProperty(child, read(p, false));
            } else if (p.getEventType() == XmlPullParser.TEXT) {
                text.append(p.getText());
            }
        }
        if (so != null)
            return so;
        String t = text.toString();
        if (type != null) {
            type = type.substring(type.indexOf(':') + 1);
            if (type.equals("string")) return t;
            if (type.equals("int")) return Integer.valueOf(t.trim());
            if (type.equals("long")) return Long.valueOf(t.trim());
            if (type.equals("boolean")) return Boolean.valueOf(t.trim());
        }
        if (t.length() == 0)
            return top ? new SoapObject(ns, name) : new SoapObject(XSD, "anyType");
        return new SoapPrimitive(XSD, "anyType", t);
    }

    private static void skip(XmlPullParser p) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int e = p.next();
            if (e == XmlPullParser.START_TAG) depth++;
            else if (e == XmlPullParser.END_TAG) depth--;
            else if (e == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unexpected end", p, null);
        }
    }
}
