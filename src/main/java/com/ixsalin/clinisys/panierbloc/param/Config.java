/*
 * Static settings for the module: a server address read from the system property
 * panierbloc.serveur with a fixed default, a debug flag, a 300 blocking time and several string
 * keys.
 */
package com.ixsalin.clinisys.panierbloc.param;

public class Config {

    public static String Module= "Panier_Bloc";
    /**
     * When the property is unset, the default address after the comma is used.
     */
    public static String SERVEUR_CSYS = System.getProperty("panierbloc.serveur", "http://203.0.113.10:8000/dmi-core/DossierSoinWSService?wsdl");
    public static Boolean IS_DEBUGGING=true;

    public static final Long TEMPS_BLOCAGE=300L;
    public static final String CODE_DEPOT= "catDep";
    public static final String DESC_DEPOT= "descDep";
    public static final String POINTAGE_BLOC= "pointageBloc";
    public static final String POINTAGE_Cli= "pointageCli";
    public static final String POINTAGE_Salle_Bloc= "pointageSalleBloc";
    public static final String PREFERENCES = "PanierBlocPref";

}
