// Replaces org.ksoap2.transport.HttpTransportSE of ksoap2-android (not served here): SOAP 1.1 over
// HttpURLConnection, one connection per call, written from the webServices classes' calls.
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    // POSTs the envelope's request and reads the answer into envelope.bodyIn; a status other than
    // 200 is read only when its body is XML (a fault), otherwise it is an IOException
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = (envelope.write() + "\r\n").getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
        connection.setRequestProperty("SOAPAction", soapAction);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        OutputStream os = connection.getOutputStream();
        os.write(request);
        os.close();

        int status = connection.getResponseCode();
        InputStream is = status == 200 ? connection.getInputStream() : connection.getErrorStream();
        String contentType = connection.getContentType();
        if (status != 200 && (is == null || contentType == null || !contentType.contains("xml"))) {
            if (is != null) is.close();
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, null);
            envelope.parse(parser);
        } finally {
            is.close();
        }
    }
}
