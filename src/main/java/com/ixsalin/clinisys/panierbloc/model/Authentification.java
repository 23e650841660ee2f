/*
 * Holds one login answer as plain strings with no conversion or checking. The web service fills
 * every field through its setter. Only actif, codePin, grp, natureUserDS and userName have
 * getters, so those five are the only values the rest of the app can read back. Values such as
 * actif are kept as the server's text rather than as booleans.
 */
package com.ixsalin.clinisys.panierbloc.model;

/**
 * Answer of the Authentification web service. Fields stay null until the service fills them:
 * a null userName means the login failed.
 */
public class Authentification {

    private String actif;
    private String chStat;
    private String codeMedecinInfirmier;
    private String codePin;
    private String description;
    private String grp;
    private String matricule;
    private String natureUserDS;
    /**
     * oldGrp is a field separate from grp; it has a setter only, so grp is the one group value
     * that can be read back.
     */
    private String oldGrp;
    /**
     * The password is stored as received and has no getter here.
     */
    private String passWord;
    private String userName;

    public String getActif() {
        return actif;
    }

    public void setActif(String actif) {
        this.actif = actif;
    }

    public void setChStat(String chStat) {
        this.chStat = chStat;
    }

    public void setCodeMedecinInfirmier(String codeMedecinInfirmier) {
        this.codeMedecinInfirmier = codeMedecinInfirmier;
    }

    public String getCodePin() {
        return codePin;
    }

    public void setCodePin(String codePin) {
        this.codePin = codePin;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGrp() {
        return grp;
    }

    public void setGrp(String grp) {
        this.grp = grp;
    }

    public void setMatricule(String matricule) {
        this.matricule = matricule;
    }

    public String getNatureUserDS() {
        return natureUserDS;
    }

    public void setNatureUserDS(String natureUserDS) {
        this.natureUserDS = natureUserDS;
    }

    public void setOldGrp(String oldGrp) {
        this.oldGrp = oldGrp;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
