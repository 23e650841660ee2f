/*
 * SOAP 1.1 client for the doctor events service, with its own static transport. Connection must
 * run first to point the transport at the service and install credentials. findFactureByNumbon
 * then reports whether the facture for a bon is closed in the operating room.
 */
package com.ixsalin.clinisys.panierbloc.webServices;

import android.net.Uri;

import com.ixsalin.clinisys.panierbloc.helper.MessageLog;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceMedecinEventsService {

    public static final String NAMESPACE = "http://service.dmi.ixsalin.com/";
    public static final int SOAP_VERSION = SoapEnvelope.VER11;
    public static HttpTransportSE androidHttpTransportMES = new HttpTransportSE("");

    public static void Connection(String URL) {
        String url= URL+"/dmi-core/WebServiceMedecinEventsService?wsdl";
        // The second argument is ksoap2's timeout in milliseconds, so a call gives up after 5
        // seconds.
        androidHttpTransportMES = new HttpTransportSE(url,5000);
        final String host = Uri.parse(url).getHost();
        // This replaces the process-wide authenticator, including DossierSoinWSService's. Only the
        // service connected last gets the credentials.
        Authenticator.setDefault(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                // the service account is given only to the service's own host
                if (host == null || !host.equalsIgnoreCase(getRequestingHost()))
                    return null;
                return new PasswordAuthentication("WS_USER", "WS_PASSWORD".toCharArray());
            }});
    }

    /**
     * Returns a three-way result: true, false, or null. Only the first child of the response is
     * read.
     */
    public static Boolean findFactureByNumbon(String numbon) {
        SoapObject objAuthentification = new SoapObject(NAMESPACE, "findFactureByNumbon");
        objAuthentification.addProperty("numbon", numbon);
        SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SOAP_VERSION);
        Envelope.setOutputSoapObject(objAuthentification);
        try {
            androidHttpTransportMES.call("", Envelope);
            if (Envelope.bodyIn instanceof SoapFault) {
                String faultstring = ((SoapFault) Envelope.bodyIn).faultstring;
                MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
            } else {
                SoapObject result = (SoapObject) Envelope.bodyIn;
                // no facture for the bon: not closed in the operating room
                if (result.getPropertyCount() == 0)
                    return false;
                SoapObject lst_0 = (SoapObject) result.getProperty(0);
                MessageLog.MessageError(new Exception().getStackTrace(),"object "+ lst_0.toString());
                String val =lst_0.getProperty("clotureSalleOp").toString();
                // An empty element prints as anyType{}, so it becomes "" here and then reads as
                // false.
                val=val.replace("anyType{}", "");
                // Boolean.valueOf is true only for "true" in any letter case; any other text gives
                // false.
                return Boolean.valueOf(val);
            }
        } catch (Exception exception) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), exception);
        }

        // null on a fault or an error, so that callers tell it apart from "not closed"
        return null;
    }

}
