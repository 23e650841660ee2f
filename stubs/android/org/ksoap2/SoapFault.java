// Replaces org.ksoap2.SoapFault of ksoap2-android (not served here): the SOAP 1.1 fault placed in
// bodyIn, written from the webServices classes' calls.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;
    public String faultactor;

    @Override
    public String getMessage() {
        return faultstring;
    }
}
