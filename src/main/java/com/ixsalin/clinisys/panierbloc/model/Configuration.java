/*
 * Holds one stored setting as a code and its value; the tests save it as a preference through
 * PanierBlocFunction, for example catDep with 12.
 */
package com.ixsalin.clinisys.panierbloc.model;

/**
 * One setting: code (preference key) and valeur.
 */
public class Configuration {

    private String code;
    private String valeur;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValeur() {
        return valeur;
    }

    public void setValeur(String valeur) {
        this.valeur = valeur;
    }
}
