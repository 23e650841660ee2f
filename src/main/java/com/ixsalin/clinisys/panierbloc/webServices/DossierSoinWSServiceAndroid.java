/*
 * Fetches the central server's clinic list for a module over SOAP 1.1 and turns each returned item
 * into a Clinique. The transport is static and shared: it starts with an empty address, and
 * Connection must run after Config.SERVEUR_CSYS is set and before any list request. The list
 * method builds the request, posts it, and reads the response properties through
 * BlocWSService.getProperty.
 */
package com.ixsalin.clinisys.panierbloc.webServices;

import com.ixsalin.clinisys.panierbloc.helper.MessageLog;
import com.ixsalin.clinisys.panierbloc.model.Clinique;
import com.ixsalin.clinisys.panierbloc.param.Config;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Clinic list of the central server (Config.SERVEUR_CSYS, already a full ...?wsdl address).
 */
public class DossierSoinWSServiceAndroid {

    public static final String NAMESPACE = "http://service.dmi.ixsalin.com/";
    public static final int SOAP_VERSION = SoapEnvelope.VER11;
    /**
     * Empty address until Connection replaces it; a request sent before that fails, is caught, and
     * yields an empty list.
     */
    public static HttpTransportSE androidHttpTransport = new HttpTransportSE("");

    /**
     * Reads Config.SERVEUR_CSYS only at the time of the call, so a later change of the setting
     * needs another call.
     */
    public static void Connection() {
        androidHttpTransport = new HttpTransportSE(Config.SERVEUR_CSYS);
    }

    /** One Clinique per returned item; empty list on fault or error (never null). */
    public static ArrayList<Clinique> ListCliniqueForAndroidByModule(String module) {
        ArrayList<Clinique> cliniques = new ArrayList<>();
        SoapObject request = new SoapObject(NAMESPACE, "ListCliniqueForAndroidByModule");
        request.addProperty("module", module);
        MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(request));

        SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SOAP_VERSION);
        Envelope.setOutputSoapObject(request);
        try {
            // The SOAP action is empty; the operation is named only by the request element in
            // NAMESPACE.
            androidHttpTransport.call("", Envelope);
            // A fault is only logged, so the caller gets the still empty list.
            if (Envelope.bodyIn instanceof SoapFault) {
                String faultstring = ((SoapFault) Envelope.bodyIn).faultstring;
                MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
            } else {
                SoapObject result = (SoapObject) Envelope.bodyIn;
                MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(result));
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    SoapObject obj = (SoapObject) result.getProperty(i);
                    // Each property must be a SoapObject with a numeric idCli; otherwise the cast
                    // or parseInt throws and the catch below takes over.
                    cliniques.add(new Clinique(Integer.parseInt(BlocWSService.getProperty(obj, "idCli")),
                            BlocWSService.getProperty(obj, "nomCli"), BlocWSService.getProperty(obj, "codCli"),
                            BlocWSService.getProperty(obj, "urlCli"), BlocWSService.getProperty(obj, "urlLocalCli")));
                }
            }
        } catch (Exception exception) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), exception);
            // Drops the clinics parsed before the failing item, so the caller gets all of them or
            // none.
            cliniques.clear();
        }
        return cliniques;
    }
}
