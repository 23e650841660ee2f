/*
 * Carries one comparison row for an article and a date: two pointage values and their difference,
 * all held as text. Nothing is computed here, so whoever builds a row must keep diffPointage
 * consistent with pPointage and dPointage.
 */
package com.ixsalin.clinisys.panierbloc.model;

public class DiffPointage {
    private String codArt;
    private String desArt;
    private String datePer;
    private String pPointage;
    private String dPointage;
    private String diffPointage;

    /**
     * Takes the six values in field order; since every field is a String, any numeric handling of
     * the pointage values is left to callers.
     */
    public DiffPointage(String codArt, String desArt, String datePer, String pPointage, String dPointage, String diffPointage) {
        this.codArt = codArt;
        this.desArt = desArt;
        this.datePer = datePer;
        this.pPointage = pPointage;
        this.dPointage = dPointage;
        this.diffPointage = diffPointage;
    }

    public DiffPointage() {
    }

    @Override
    public String toString() {
        return "DiffPointage{" +
                "codArt='" + codArt + '\'' +
                ", desArt='" + desArt + '\'' +
                ", datePer='" + datePer + '\'' +
                ", pPointage='" + pPointage + '\'' +
                ", dPointage='" + dPointage + '\'' +
                ", diffPointage='" + diffPointage + '\'' +
                '}';
    }

    public String getCodArt() {
        return codArt;
    }

    public void setCodArt(String codArt) {
        this.codArt = codArt;
    }

    public String getDesArt() {
        return desArt;
    }

    public void setDesArt(String desArt) {
        this.desArt = desArt;
    }

    public String getDatePer() {
        return datePer;
    }

    public void setDatePer(String datePer) {
        this.datePer = datePer;
    }

    /**
     * The accessor names keep a lowercase letter after get (getpPointage, getdPointage), so code
     * that calls them must use this exact spelling.
     */
    public String getpPointage() {
        return pPointage;
    }

    public void setpPointage(String pPointage) {
        this.pPointage = pPointage;
    }

    public String getdPointage() {
        return dPointage;
    }

    public void setdPointage(String dPointage) {
        this.dPointage = dPointage;
    }

    public String getDiffPointage() {
        return diffPointage;
    }

    public void setDiffPointage(String diffPointage) {
        this.diffPointage = diffPointage;
    }
}
