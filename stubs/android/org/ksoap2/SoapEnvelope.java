// Replaces org.ksoap2.SoapEnvelope of ksoap2-android (not served here): written from the app's calls
// and the answers that the webServices classes read, not from the library.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public int version;
    // what the server answered (a SoapObject, or a SoapFault), and what is sent
    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    // the request envelope, on one line, without XML declaration
    public abstract String write();

    // reads the answer from the parser, placed before the Envelope element
    public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
