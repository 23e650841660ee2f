/*
 * Static SOAP 1.1 client for the dossier de soin service, built on ksoap2. Connection must run
 * first: it replaces the shared transport, which starts with an empty URL, and installs the
 * credentials. Each call builds a request named after the operation in NAMESPACE and sends it with
 * an empty SOAP action. A fault is logged and the result read from the response body otherwise.
 * Errors are caught and logged, so callers get an empty string or a partly filled object instead
 * of an exception. The transport is a single static field shared by every method.
 */
package com.ixsalin.clinisys.panierbloc.webServices;

import android.net.Uri;

import com.ixsalin.clinisys.panierbloc.helper.MessageLog;
import com.ixsalin.clinisys.panierbloc.model.Authentification;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DossierSoinWSService {

    public static final String NAMESPACE = "http://service.dmi.ixsalin.com/";
    public static final int SOAP_VERSION = SoapEnvelope.VER11;
    /**
     * Until Connection replaces it, calls through this transport fail; the exception is caught and
     * each method returns its empty default.
     */
    public static HttpTransportSE androidHttpTransportDS = new HttpTransportSE("");

    public static void Connection(String URL) {
        String url= URL+"/dmi-core/DossierSoinWSService?wsdl";
        androidHttpTransportDS = new HttpTransportSE(url);
        // The host is captured once here so that the authenticator can compare each request
        // against it.
        final String host = Uri.parse(url).getHost();
        // Authenticator.setDefault is process-wide, so this replaces any earlier one, including
        // the one set by WebServiceMedecinEventsService.Connection. The last Connection called
        // decides which host gets the credentials.
        Authenticator.setDefault(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                // the service account is given only to the service's own host
                if (host == null || !host.equalsIgnoreCase(getRequestingHost()))
                    return null;
                return new PasswordAuthentication("WS_USER", "WS_PASSWORD".toCharArray());
            }});
    }

    /**
     * Never returns null. Each child of the response overwrites the same object, so the last
     * child's values win. A missing required field throws, ends the loop and returns whatever was
     * set before it.
     */
    public static Authentification GetAuthentification(String UserName, String Password) {
        Authentification auth = new Authentification();
        SoapSerializationEnvelope Envelope = null;
        try {
            SoapObject objAuthentification = new SoapObject(NAMESPACE, "Authentification");
            objAuthentification.addProperty("username",UserName);
            objAuthentification.addProperty("password", Password);
            Envelope = new SoapSerializationEnvelope(SOAP_VERSION);
            Envelope.setOutputSoapObject(objAuthentification);
            // Only the operation name is logged, not the user name or password.
            MessageLog.MessageDebug(new Exception().getStackTrace(), objAuthentification.getName());
        } catch (Exception exception) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), exception);
            return auth;
        }

        try {
            androidHttpTransportDS.call("", Envelope);
            if (Envelope.bodyIn instanceof SoapFault) {
                String faultstring = ((SoapFault) Envelope.bodyIn).faultstring;
                MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
            } else {
                SoapObject result = (SoapObject) Envelope.bodyIn;
                MessageLog.MessageDebug(new Exception().getStackTrace(), "Authentification : " + result.getPropertyCount());

                for (int i = 0; i < result.getPropertyCount(); i++) {
                    try {
                        SoapObject obj = (SoapObject) result.getProperty(i);
                        // If actif is missing, nothing from this child is set and the method
                        // returns at once.
                        auth.setActif(obj.getProperty("actif").toString());
                        // optional fields fall back to an empty value when absent
                        try {
                            auth.setChStat(obj.getProperty("chStat").toString());
                        } catch (Exception e) {
                            auth.setChStat("");
                        }
                        try {
                            auth.setCodeMedecinInfirmier(obj.getProperty("codeMedecinInfirmier").toString());
                        } catch (Exception e) {
                            auth.setCodeMedecinInfirmier("");
                        }
                        auth.setCodePin(obj.getProperty("codePin").toString());
                        auth.setDescription(obj.getProperty("grp").toString());
                        auth.setGrp(obj.getProperty("grp").toString());

                        auth.setMatricule(obj.getProperty("matricule").toString());
                        try {
                            auth.setNatureUserDS(obj.getProperty("natureUserDS").toString());
                        } catch (Exception e) {
                            auth.setNatureUserDS("");
                        }
                        auth.setOldGrp(obj.getProperty("oldGrp").toString());
                        auth.setPassWord(obj.getProperty("passWord").toString());

                        auth.setUserName(obj.getProperty("userName").toString());

                    } catch (Exception exception) {
                        MessageLog.CatchMessage(new Exception().getStackTrace(), exception);
                        // Returning here keeps the fields filled from earlier children and from
                        // this one up to the failing field.
                        return auth;
                    }
                }
            }
        } catch (Exception exception) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), exception);
            return auth;
        }
        return auth;
    }

    /**
     * Accepts two response shapes. One has a return element holding dateSingle. The other has
     * return as a plain value. Returns "" on a fault or error.
     */
    public static String GetFullDate() {
        String FullDate = "";
        SoapObject objAuthentification = new SoapObject(NAMESPACE, "GetFullDate");
        MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(objAuthentification));

        SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SOAP_VERSION);
        Envelope.setOutputSoapObject(objAuthentification);
        try {
            androidHttpTransportDS.call("", Envelope);
            if (Envelope.bodyIn instanceof SoapFault) {
                String faultstring = ((SoapFault) Envelope.bodyIn).faultstring;
                MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
            } else {
                SoapObject result = (SoapObject) Envelope.bodyIn;
                MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(result));
                try {
                    // If return is a plain value, this cast throws; the catch then reads return
                    // directly as text.
                    SoapObject lst_0 = (SoapObject) result.getProperty("return");
                    FullDate = getProperty(lst_0, "dateSingle");
                } catch (Exception e1) {
                    FullDate = getProperty(result, "return");
                }
            }
        } catch (Exception exception) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), exception);
        }
        return FullDate;
    }


    /**
     * Returns numChambre from the first child of the response. The result is "" on a fault, on an
     * empty response (getProperty(0) throws) or on any error.
     */
    public static String findChambreByIp(String ip) {
        String val = "";
        SoapObject objAuthentification = new SoapObject(NAMESPACE, "findChambreByIp");
        objAuthentification.addProperty("ip", ip);
        MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(objAuthentification));

        SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SOAP_VERSION);
        Envelope.setOutputSoapObject(objAuthentification);
        try {
            System.out.println("WS debut try");
            androidHttpTransportDS.call("", Envelope);
            if (Envelope.bodyIn instanceof SoapFault) {
                String faultstring = ((SoapFault) Envelope.bodyIn).faultstring;
                MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
            } else {
                SoapObject result = (SoapObject) Envelope.bodyIn;
                SoapObject lst_0 = (SoapObject) result.getProperty(0);
                MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(result));
                val = lst_0.getProperty("numChambre").toString();
            }
        } catch (Exception exception) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), exception);
        }
        return val;
    }

    /**
     * When several children come back, the loop keeps only the last one's valeur.
     */
    public static String findByCode(String code) {
        String val = "";
        SoapObject objAuthentification = new SoapObject(NAMESPACE, "findByCode");
        objAuthentification.addProperty("code", code);
        SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SOAP_VERSION);
        Envelope.setOutputSoapObject(objAuthentification);
        try {
            androidHttpTransportDS.call("", Envelope);
            if (Envelope.bodyIn instanceof SoapFault) {
                String faultstring = ((SoapFault) Envelope.bodyIn).faultstring;
                MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
            } else {
                SoapObject result = (SoapObject) Envelope.bodyIn;
                MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(result));
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    SoapObject lst_0 = (SoapObject) result.getProperty(i);
                    val = lst_0.getProperty("valeur").toString();
                    // ksoap2 prints an empty element as anyType{}, so this turns an empty value
                    // into "".
                    val=val.replace("anyType{}", "");
                }
            }
        } catch (Exception exception) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), exception);
        }
        return val;
    }

    /**
     * Shared reader: returns the property's text, or "" when it is absent or reading it fails.
     */
    public static String getProperty(SoapObject object, String property) {
        String retour = "";
        try {
            retour = object.getProperty(property).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retour;
    }

    /**
     * Reads the third field of the first child by position, not by name. The result therefore
     * depends on the field order in the response. Returns "" when there is nothing to read.
     */
    public static String GetOptionVersionByCode(String code) {
        SoapObject objAuthentification = new SoapObject(NAMESPACE, "GetOptionVersionByCode");
        objAuthentification.addProperty("code",code);
        SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SOAP_VERSION);
        Envelope.setOutputSoapObject(objAuthentification);
        try {
            androidHttpTransportDS.call("", Envelope);
            if (Envelope.bodyIn instanceof SoapFault) {
                String faultstring = ((SoapFault) Envelope.bodyIn).faultstring;
                MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
            } else {
                SoapObject result = (SoapObject) Envelope.bodyIn;
                SoapObject lst_0 = (SoapObject) result.getProperty(0);
                // Logged at error level even though this is the success path.
                MessageLog.MessageError(new Exception().getStackTrace(),"object "+ lst_0.toString());
                return lst_0.getProperty(2).toString();
            }
        } catch (Exception exception) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), exception);
        }
        return "";
    }

    /**
     * Returns the text of the last top-level property of the response, or "" when there is none, a
     * fault occurs or the call fails.
     */
    public static String AjoutCodePinByUserName(String userName, String codePin) {
        String retour = "";
        SoapObject objAuthentification = new SoapObject(NAMESPACE, "AjoutCodePinByUserName");
        objAuthentification.addProperty("userName", userName);
        objAuthentification.addProperty("codePin", codePin);
        SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SOAP_VERSION);
        Envelope.setOutputSoapObject(objAuthentification);
        try {
            androidHttpTransportDS.call("", Envelope);
            if (Envelope.bodyIn instanceof SoapFault) {
                String faultstring = ((SoapFault) Envelope.bodyIn).faultstring;
                MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
            } else {
                SoapObject result = (SoapObject) Envelope.bodyIn;
                MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(result));
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    retour = result.getProperty(i).toString();
                }
            }
        } catch (Exception exception) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), exception);
        }
        return retour;
    }

    /**
     * Same positional read as GetOptionVersionByCode: index 2 of the first child, for the
     * GetParamDMIByCode operation.
     */
    public static String GetParamDMIByCode(String code) {
        SoapObject objAuthentification = new SoapObject(NAMESPACE, "GetParamDMIByCode");
        objAuthentification.addProperty("code", code);
        SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SOAP_VERSION);
        Envelope.setOutputSoapObject(objAuthentification);
        try {
            androidHttpTransportDS.call("", Envelope);
            if (Envelope.bodyIn instanceof SoapFault) {
                String faultstring = ((SoapFault) Envelope.bodyIn).faultstring;
                MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
            } else {
                SoapObject result = (SoapObject) Envelope.bodyIn;
                SoapObject lst_0 = (SoapObject) result.getProperty(0);
                MessageLog.MessageError(new Exception().getStackTrace(),"object "+ lst_0.toString());
                return lst_0.getProperty(2).toString();
            }
        } catch (Exception exception) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), exception);
        }
        return "";
    }

    /**
     * The old PIN goes under AnciencodePin and the new one under codePin. The result follows the
     * same last-property rule as AjoutCodePinByUserName.
     */
    public static String UpdateCodePinByUserName(String userName, String ancienCodePin, String nouveauCodePin) {
        String retour = "";
        SoapObject objAuthentification = new SoapObject(NAMESPACE, "UpdateCodePinByUserName");
        objAuthentification.addProperty("userName", userName);
        objAuthentification.addProperty("AnciencodePin", ancienCodePin);
        objAuthentification.addProperty("codePin", nouveauCodePin);
        SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SOAP_VERSION);
        Envelope.setOutputSoapObject(objAuthentification);
        try {
            androidHttpTransportDS.call("", Envelope);
            if (Envelope.bodyIn instanceof SoapFault) {
                String faultstring = ((SoapFault) Envelope.bodyIn).faultstring;
                MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
            } else {
                SoapObject result = (SoapObject) Envelope.bodyIn;
                MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(result));
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    retour = result.getProperty(i).toString();
                }
            }
        } catch (Exception exception) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), exception);
        }
        return retour;
    }
}
