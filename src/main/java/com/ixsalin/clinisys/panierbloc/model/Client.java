/*
 * Holds a person record: name fields, a file number, a birth date string, a Boolean sex flag and
 * many Boolean indicators and count or reading strings. Apart from plain accessors, the only logic
 * is getIcon, which gets an age in days from datNai through DateFunction and maps sex and age to
 * one of six drawables in R. An empty numDoss overrides that choice with the generic imagem
 * drawable. Every field starts null, so sex, datNai and numDoss must be set before getIcon is
 * called.
 */
package com.ixsalin.clinisys.panierbloc.model;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.helper.DateFunction;

import java.io.Serializable;

public class Client implements Serializable {
    /**
     * Every has flag and audit use the Boolean wrapper and start null; this class never reads
     * them, it only stores and returns them.
     */
    private Boolean audit;
    private Boolean hasAlertes;
    private Boolean hasIntervention;
    private Boolean hasLabos;
    private Boolean hasObservationMedecin;
    private Boolean hasPostOpe;
    private Boolean hasPreAnesthesie;
    private Boolean hasRadios;
    private Boolean hasTacheNnRealise;
    private Boolean hasTransfertBloc;
    /**
     * Readings and counts from here on are kept as strings, and no arithmetic is done on them in
     * this class.
     */
    private String lastFrequenceRes;
    private String lastPouls;
    private String lastTA;
    private String lastTemperature;
    private String nbJourPostOpe;
    private String nbLabo;
    private String nbRadio;
    private String nbreAllergie;
    private String nbreAntecedent;
    private String nbreBMR;
    private String nomCli;
    private String numDoss;
    private String prenom;
    /**
     * getIcon unboxes this value: true picks from babyboy, imagem and matureman, and false picks
     * from babygirl, imagef and maturewoman. A null value throws a NullPointerException there.
     */
    private Boolean sex;
    /**
     * getIcon is the only method here that reads this value. It passes the value to
     * DateFunction.getDate and then to DateFunction.getAgeEnJours_, so the value has to be in a
     * form those helpers accept.
     */
    private String datNai;

    @Override
    public String toString() {
        // Prints all twenty-five fields, quoting the String ones. BondCmd.toString includes this
        // output in its own.
        return "Client{" +
                "audit=" + audit +
                ", hasAlertes=" + hasAlertes +
                ", hasIntervention=" + hasIntervention +
                ", hasLabos=" + hasLabos +
                ", hasObservationMedecin=" + hasObservationMedecin +
                ", hasPostOpe=" + hasPostOpe +
                ", hasPreAnesthesie=" + hasPreAnesthesie +
                ", hasRadios=" + hasRadios +
                ", hasTacheNnRealise=" + hasTacheNnRealise +
                ", hasTransfertBloc=" + hasTransfertBloc +
                ", lastFrequenceRes='" + lastFrequenceRes + '\'' +
                ", lastPouls='" + lastPouls + '\'' +
                ", lastTA='" + lastTA + '\'' +
                ", lastTemperature='" + lastTemperature + '\'' +
                ", nbJourPostOpe='" + nbJourPostOpe + '\'' +
                ", nbLabo='" + nbLabo + '\'' +
                ", nbRadio='" + nbRadio + '\'' +
                ", nbreAllergie='" + nbreAllergie + '\'' +
                ", nbreAntecedent='" + nbreAntecedent + '\'' +
                ", nbreBMR='" + nbreBMR + '\'' +
                ", nomCli='" + nomCli + '\'' +
                ", numDoss='" + numDoss + '\'' +
                ", prenom='" + prenom + '\'' +
                ", sex=" + sex +
                ", datNai='" + datNai + '\'' +
                '}';
    }

    public String getDatNai() {
        return datNai;
    }

    public void setDatNai(String datNai) {
        this.datNai = datNai;
    }

    public Boolean getAudit() {
        return audit;
    }

    public void setAudit(Boolean audit) {
        this.audit = audit;
    }

    public Boolean getHasAlertes() {
        return hasAlertes;
    }

    public void setHasAlertes(Boolean hasAlertes) {
        this.hasAlertes = hasAlertes;
    }

    public Boolean getHasIntervention() {
        return hasIntervention;
    }

    public void setHasIntervention(Boolean hasIntervention) {
        this.hasIntervention = hasIntervention;
    }

    public Boolean getHasLabos() {
        return hasLabos;
    }

    public void setHasLabos(Boolean hasLabos) {
        this.hasLabos = hasLabos;
    }

    public Boolean getHasObservationMedecin() {
        return hasObservationMedecin;
    }

    public void setHasObservationMedecin(Boolean hasObservationMedecin) {
        this.hasObservationMedecin = hasObservationMedecin;
    }

    public Boolean getHasPostOpe() {
        return hasPostOpe;
    }

    public void setHasPostOpe(Boolean hasPostOpe) {
        this.hasPostOpe = hasPostOpe;
    }

    public Boolean getHasPreAnesthesie() {
        return hasPreAnesthesie;
    }

    public void setHasPreAnesthesie(Boolean hasPreAnesthesie) {
        this.hasPreAnesthesie = hasPreAnesthesie;
    }

    public Boolean getHasRadios() {
        return hasRadios;
    }

    public void setHasRadios(Boolean hasRadios) {
        this.hasRadios = hasRadios;
    }

    public Boolean getHasTacheNnRealise() {
        return hasTacheNnRealise;
    }

    public void setHasTacheNnRealise(Boolean hasTacheNnRealise) {
        this.hasTacheNnRealise = hasTacheNnRealise;
    }

    public Boolean getHasTransfertBloc() {
        return hasTransfertBloc;
    }

    public void setHasTransfertBloc(Boolean hasTransfertBloc) {
        this.hasTransfertBloc = hasTransfertBloc;
    }

    public String getLastFrequenceRes() {
        return lastFrequenceRes;
    }

    public void setLastFrequenceRes(String lastFrequenceRes) {
        this.lastFrequenceRes = lastFrequenceRes;
    }

    public String getLastPouls() {
        return lastPouls;
    }

    public void setLastPouls(String lastPouls) {
        this.lastPouls = lastPouls;
    }

    public String getLastTA() {
        return lastTA;
    }

    public void setLastTA(String lastTA) {
        this.lastTA = lastTA;
    }

    public String getLastTemperature() {
        return lastTemperature;
    }

    public void setLastTemperature(String lastTemperature) {
        this.lastTemperature = lastTemperature;
    }

    public String getNbJourPostOpe() {
        return nbJourPostOpe;
    }

    public void setNbJourPostOpe(String nbJourPostOpe) {
        this.nbJourPostOpe = nbJourPostOpe;
    }

    public String getNbLabo() {
        return nbLabo;
    }

    public void setNbLabo(String nbLabo) {
        this.nbLabo = nbLabo;
    }

    public String getNbRadio() {
        return nbRadio;
    }

    public void setNbRadio(String nbRadio) {
        this.nbRadio = nbRadio;
    }

    public String getNbreAllergie() {
        return nbreAllergie;
    }

    public void setNbreAllergie(String nbreAllergie) {
        this.nbreAllergie = nbreAllergie;
    }

    public String getNbreAntecedent() {
        return nbreAntecedent;
    }

    public void setNbreAntecedent(String nbreAntecedent) {
        this.nbreAntecedent = nbreAntecedent;
    }

    public String getNbreBMR() {
        return nbreBMR;
    }

    public void setNbreBMR(String nbreBMR) {
        this.nbreBMR = nbreBMR;
    }

    public String getNomCli() {
        return nomCli;
    }

    public void setNomCli(String nomCli) {
        this.nomCli = nomCli;
    }

    public String getNumDoss() {
        return numDoss;
    }

    public void setNumDoss(String numDoss) {
        this.numDoss = numDoss;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public Boolean getSex() {
        return sex;
    }

    public void setSex(Boolean sex) {
        this.sex = sex;
    }

    /**
     * Sorts the age in days into three ranges: below 1095, from 1095 up to 21899, and 21900 or
     * more. For example, with sex true an age of 500 gives babyboy, 5000 gives imagem and 30000
     * gives matureman. With sex false the same ages give babygirl, imagef and maturewoman. The age
     * is worked out again for each comparison, so one call may convert datNai up to three times.
     */
    public int getIcon(){
        int idImage;
            // getSex() is unboxed here, so a Client whose sex was never set throws before any age
            // is computed.
            if (getSex()) {
                // Integer.valueOf turns the helper's result into a number for the comparison; the
                // bound 1095 is exclusive here and inclusive in the next test.
                if (Integer.valueOf(DateFunction.getAgeEnJours_(DateFunction.getDate(datNai))) < 1095) {
                    idImage = R.drawable.babyboy;
                } else if (Integer.valueOf(DateFunction.getAgeEnJours_(DateFunction.getDate(datNai))) >= 1095 &&
                        Integer.valueOf(DateFunction.getAgeEnJours_(DateFunction.getDate(datNai))) < 21900) {
                    idImage = R.drawable.imagem;
                } else if (Integer.valueOf(DateFunction.getAgeEnJours_(DateFunction.getDate(datNai))) >= 21900) {
                    idImage = R.drawable.matureman;
                } else {
                    idImage = R.drawable.imagem;
                }
            }else {
                // Uses the same bounds as the male branch, so for the same age the only change is
                // which set of drawables is chosen.
                if (Integer.valueOf(DateFunction.getAgeEnJours_(DateFunction.getDate(datNai))) < 1095){
                    idImage = R.drawable.babygirl;
                }else if (Integer.valueOf(DateFunction.getAgeEnJours_(DateFunction.getDate(datNai))) >= 1095 &&
                        Integer.valueOf(DateFunction.getAgeEnJours_(DateFunction.getDate(datNai))) < 21900){
                    idImage = R.drawable.imagef;
                }else if (Integer.valueOf(DateFunction.getAgeEnJours_(DateFunction.getDate(datNai))) >= 21900){
                    idImage = R.drawable.maturewoman;
                }else {
                    idImage = R.drawable.imagem;
                }
            }
            // Runs after the age checks, so datNai is still converted even when an empty numDoss
            // then forces imagem. A null numDoss throws a NullPointerException here.
            if (this.numDoss.equalsIgnoreCase("")) idImage = R.drawable.imagem;

        return idImage;

    }
}
