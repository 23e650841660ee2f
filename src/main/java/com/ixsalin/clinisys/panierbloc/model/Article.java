/*
 * Carries one article as a serializable bean of nullable Boolean flags and String values that are
 * only stored and returned, never parsed or checked, with toString printing every field.
 */
package com.ixsalin.clinisys.panierbloc.model;

import java.io.Serializable;

public class Article implements Serializable {

    /**
     * The flags use the Boolean wrapper, so each one is null until its setter runs, and a caller
     * that unboxes it in a condition before then gets a NullPointerException.
     */
    private Boolean actif;
    private String codart;
    private String desart;
    private Boolean facturable;

    private Boolean fodec;
    private Boolean forcerF2;
    private Boolean homologue;
    /**
     * datPer and qte stay raw strings here, with no date or number parsing or validation, so any
     * conversion is up to the code that reads them.
     */
    private String datPer;
    private String qte;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and Boolean fields are not; a field never set
        // prints as null.
        return "Article{" +
                "actif=" + actif +
                ", codart='" + codart + '\'' +
                ", desart='" + desart + '\'' +
                ", facturable=" + facturable +
                ", fodec=" + fodec +
                ", forcerF2=" + forcerF2 +
                ", homologue=" + homologue +
                ", datPer='" + datPer + '\'' +
                ", qte='" + qte + '\'' +
                '}';
    }

    public String getDatPer() {
        return datPer;
    }

    public void setDatPer(String datPer) {
        this.datPer = datPer;
    }

    public String getQte() {
        return qte;
    }

    public void setQte(String qte) {
        this.qte = qte;
    }

    public Boolean getActif() {
        return actif;
    }
    public void setActif(Boolean actif) {
        this.actif = actif;
    }

    public String getCodart() {
        return codart;
    }

    public void setCodart(String codart) {
        this.codart = codart;
    }

    public String getDesart() {
        return desart;
    }

    public void setDesart(String desart) {
        this.desart = desart;
    }

    public Boolean getFacturable() {
        return facturable;
    }

    public void setFacturable(Boolean facturable) {
        this.facturable = facturable;
    }

    public Boolean getFodec() {
        return fodec;
    }

    public void setFodec(Boolean fodec) {
        this.fodec = fodec;
    }

    public Boolean getForcerF2() {
        return forcerF2;
    }

    public void setForcerF2(Boolean forcerF2) {
        this.forcerF2 = forcerF2;
    }

    public Boolean getHomologue() {
        return homologue;
    }

    public void setHomologue(Boolean homologue) {
        this.homologue = homologue;
    }



}
