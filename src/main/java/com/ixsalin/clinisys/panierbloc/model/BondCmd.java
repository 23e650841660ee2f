/*
 * Holds one record built from identifier, date and label strings, a set of nullable Boolean flags,
 * the Client it refers to and an optional CloturePointage. The class is Serializable, and Client
 * and CloturePointage both implement Serializable, so the object can be serialized together with
 * its client and pointage. Every field is null until its setter runs, except salle, which starts
 * as an empty string, and pointageSalle, which starts false.
 */
package com.ixsalin.clinisys.panierbloc.model;

import java.io.Serializable;

public class BondCmd implements Serializable {
    private Boolean assujetti;
    private Boolean auto;
    /**
     * Set only through setClient. toString prints this object's own toString, so the output of
     * this class includes every Client field.
     */
    private Client client;
    private String datbon;
    private Boolean etatbon;
    private Boolean fodcli;
    private Boolean imprimer;
    private Boolean interdepot;
    private Boolean nuit;
    private String numCha;
    private String numbon;
    private Boolean quittance;
    private Boolean rea;
    private Boolean timbre;
    private String satisf;
    /**
     * The field name starts with a capital letter, so setLiblele assigns it without this; the
     * parameter name differs only in case and does not hide the field.
     */
    private String Liblele;
    /**
     * Starts as an empty string instead of null, so a caller can call methods on getSalle()
     * without a null check until someone passes null to setSalle.
     */
    private String salle="";
    /**
     * Stays null until setPointage is called; toString then prints null for it, and code that
     * reads its flags has to check it first.
     */
    private CloturePointage pointage;
    /**
     * A primitive, so it defaults to false and cannot be null, unlike the wrapper flags above.
     */
    private boolean pointageSalle;

    @Override
    public String toString() {
        // Builds one line from every field in order and nests the toString output of Client and
        // CloturePointage, so one call prints the whole object.
        return "BondCmd{" +
                "assujetti=" + assujetti +
                ", auto=" + auto +
                ", client=" + client +
                ", datbon='" + datbon + '\'' +
                ", etatbon=" + etatbon +
                ", fodcli=" + fodcli +
                ", imprimer=" + imprimer +
                ", interdepot=" + interdepot +
                ", nuit=" + nuit +
                ", numCha='" + numCha + '\'' +
                ", numbon='" + numbon + '\'' +
                ", quittance=" + quittance +
                ", rea=" + rea +
                ", timbre=" + timbre +
                ", satisf=" + satisf +
                ", Liblele=" + Liblele +
                ", salle=" + salle +
                ", pointage=" + pointage +
                ", pointageSalle=" + pointageSalle +
                '}';
    }

    public String getLiblele() {
        return Liblele;
    }

    /**
     * The capitalized field name means a plain assignment is enough here, and no this prefix is
     * needed.
     */
    public void setLiblele(String liblele) {
        Liblele = liblele;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Boolean getAssujetti() {
        return assujetti;
    }

    public void setAssujetti(Boolean assujetti) {
        this.assujetti = assujetti;
    }

    public Boolean getAuto() {
        return auto;
    }

    public void setAuto(Boolean auto) {
        this.auto = auto;
    }

    public Client getClient() {
        return client;
    }

    public String getDatbon() {
        return datbon;
    }

    public void setDatbon(String datbon) {
        this.datbon = datbon;
    }

    public Boolean getEtatbon() {
        return etatbon;
    }

    public void setEtatbon(Boolean etatbon) {
        this.etatbon = etatbon;
    }

    public Boolean getFodcli() {
        return fodcli;
    }

    public void setFodcli(Boolean fodcli) {
        this.fodcli = fodcli;
    }

    public Boolean getImprimer() {
        return imprimer;
    }

    public void setImprimer(Boolean imprimer) {
        this.imprimer = imprimer;
    }

    public Boolean getInterdepot() {
        return interdepot;
    }

    public void setInterdepot(Boolean interdepot) {
        this.interdepot = interdepot;
    }

    public Boolean getNuit() {
        return nuit;
    }

    public void setNuit(Boolean nuit) {
        this.nuit = nuit;
    }

    public String getNumCha() {
        return numCha;
    }

    public void setNumCha(String numCha) {
        this.numCha = numCha;
    }

    public String getNumbon() {
        return numbon;
    }

    public void setNumbon(String numbon) {
        this.numbon = numbon;
    }

    public Boolean getQuittance() {
        return quittance;
    }

    public void setQuittance(Boolean quittance) {
        this.quittance = quittance;
    }

    public Boolean getRea() {
        return rea;
    }

    public void setRea(Boolean rea) {
        this.rea = rea;
    }

    public Boolean getTimbre() {
        return timbre;
    }

    public void setTimbre(Boolean timbre) {
        this.timbre = timbre;
    }


    public String getSatisf() {
        return satisf;
    }

    public void setSatisf(String satisf) {
        this.satisf = satisf;
    }

    public String getSalle() {
        return salle;
    }

    public void setSalle(String salle) {
        this.salle = salle;
    }

    public CloturePointage getPointage() {
        return pointage;
    }

    public void setPointage(CloturePointage pointage) {
        this.pointage = pointage;
    }

    /**
     * Returns the primitive field, so the result is false when setPointageSalle was never called.
     */
    public boolean getPointageSalle() {
        return pointageSalle;
    }

    public void setPointageSalle(boolean pointageSalle) {
        this.pointageSalle = pointageSalle;
    }
}
