/*
 * Holds one article line of an order form used for stock entry: quantities read as text (qteAnest,
 * qtePans, quantite) sit beside the integer quantities that are entered or ordered, plus flags and
 * depot references. A line can hold child lines in details, so lines form a tree. That tree is
 * carried by Java serialization and printed recursively by toString. Three static helpers scan a
 * list of lines: two look up a line by article code, ignoring case, and one tells whether any line
 * has an ordered quantity above zero.
 */
package com.ixsalin.clinisys.panierbloc.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DetailBonCmd  implements Serializable{
    private String desart;
    /**
     * fodart and homologue are Boolean objects, so they stay null until set, and code that unboxes
     * them must handle that.
     */
    private Boolean fodart;
    private Boolean homologue;
    private String codart;
    private String numbon;
    /**
     * qteAnest, qtePans and quantite are kept as text, unlike the int quantities declared below,
     * so any arithmetic on them needs parsing first.
     */
    private String qteAnest;
    private String qtePans;
    private String quantite;
    private int qteDmd;
    //quantité saisie d'article à entrer au stock
    private int quantiteSaisie;
    //quantité saisie d'article à entrer au stock dans la commande anesthésie
    private int qteAnestSaisie;
    //quantité saisie d'article à entrer au stock dans la commande panier
    private int qtePansSaisie;
    //quantité commandée
    private int qtecom;
    //quantité hors panier pour commande anesthésie
    private  int qtehorspanier;
    private String reference;
    private String numBonDepot;
    private String datePer;
    private String satisf;
    //pour valider la ligne à enregistrer
    private Boolean valide=false;
    private String coddep;
    /**
     * Starts as an empty list, so a new line has no children rather than a null list.
     */
    private ArrayList<DetailBonCmd> details= new ArrayList<>();
    private String utilis;
    private String famArt;
    /**
     * Leaves every int at 0, every String and both Boolean flags at null, valide at false and
     * details empty; findDetailsCmdByCode returns such an object when nothing matches.
     */
    public DetailBonCmd(){
    }

    @Override
    public String toString() {
        // Calls toString on every child in details, so printing one line prints its whole subtree;
        // int fields are shown in quotes like the strings.
        return "DetailBonCmd{" +
                "desart='" + desart + '\'' +
                ", fodart=" + fodart +
                ", homologue=" + homologue +
                ", codart='" + codart + '\'' +
                ", numbon='" + numbon + '\'' +
                ", qteAnest='" + qteAnest + '\'' +
                ", qtePans='" + qtePans + '\'' +
                ", quantite='" + quantite + '\'' +
                ", qteDmd='" + qteDmd + '\'' +
                ", qteAnestSaisie='" + qteAnestSaisie + '\'' +
                ", qtePansSaisie='" + qtePansSaisie + '\'' +
                ", quantiteSaisie='" + quantiteSaisie + '\'' +
                ", qtecom='" + qtecom + '\'' +
                ", qtehorspanier='" + qtehorspanier + '\'' +
                ", reference='" + reference + '\'' +
                ", numBonDepot='" + numBonDepot + '\'' +
                ", datePer='" + datePer + '\'' +
                ", satisf='" + satisf + '\'' +
                ", valide='" + valide + '\'' +
                ", coddep='" + coddep + '\'' +
                ", utilis='" + utilis + '\'' +
                ", famArt='" + famArt + '\'' +
                ", details='" + details + '\'' +
                '}';
    }

    /**
     * Sets only the entered quantity and the date; every other field keeps the defaults of the
     * no-arg constructor.
     */
    public DetailBonCmd(int quantiteSaisie, String datePer) {
        this.quantiteSaisie = quantiteSaisie;
        this.datePer = datePer;
    }

    public String getCoddep() {
        return coddep;
    }

    public void setCoddep(String coddep) {
        this.coddep = coddep;
    }

    public String getSatisf() {
        return satisf;
    }

    public void setSatisf(String satisf) {
        this.satisf = satisf;
    }

    public String getDesart() {
        return desart;
    }

    public void setDesart(String desart) {
        this.desart = desart;
    }

    public Boolean getFodart() {
        return fodart;
    }

    public void setFodart(Boolean fodart) {
        this.fodart = fodart;
    }

    public Boolean getHomologue() {
        return homologue;
    }

    public void setHomologue(Boolean homologue) {
        this.homologue = homologue;
    }

    public String getCodart() {
        return codart;
    }

    public String getNumBonDepot() {
        return numBonDepot;
    }

    public void setNumBonDepot(String numBonDepot) {
        this.numBonDepot = numBonDepot;
    }

    public void setCodart(String codart) {
        this.codart = codart;
    }

    public String getNumbon() {
        return numbon;
    }

    public void setNumbon(String numbon) {
        this.numbon = numbon;
    }

    public String getQteAnest() {
        return qteAnest;
    }

    public void setQteAnest(String qteAnest) {
        this.qteAnest = qteAnest;
    }

    public String getQtePans() {
        return qtePans;
    }

    public void setQtePans(String qtePans) {
        this.qtePans = qtePans;
    }

    public String getQuantite() {
        return quantite;
    }

    public void setQuantite(String quantite) {
        this.quantite = quantite;
    }

    public String getReference() {
        return reference;
    }

    public int getQuantiteSaisie() {
        return quantiteSaisie;
    }

    public void setQuantiteSaisie(int quantiteSaisie) {
        this.quantiteSaisie = quantiteSaisie;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public int getQteAnestSaisie() {
        return qteAnestSaisie;
    }

    public void setQteAnestSaisie(int qteAnestSaisie) {
        this.qteAnestSaisie = qteAnestSaisie;
    }

    public int getQtePansSaisie() {
        return qtePansSaisie;
    }

    public void setQtePansSaisie(int qtePansSaisie) {
        this.qtePansSaisie = qtePansSaisie;
    }

    public Boolean getValide() {
        return valide;
    }

    public void setValide(Boolean valide) {
        this.valide = valide;
    }

    /**
     * Returns the list held by this line, not a copy, so a caller that adds to it changes this
     * line's children.
     */
    public ArrayList<DetailBonCmd> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<DetailBonCmd> details) {
        this.details = details;
    }

    public String getDatePer() {
        return datePer;
    }

    public void setDatePer(String datePer) {
        this.datePer = datePer;
    }

    public int getQtecom() {
        return qtecom;
    }

    public void setQtecom(int qtecom) {
        this.qtecom = qtecom;
    }

    public int getQtehorspanier() {
        return qtehorspanier;
    }

    public void setQtehorspanier(int qtehorspanier) {
        this.qtehorspanier = qtehorspanier;
    }

    public int getQteDmd() {
        return qteDmd;
    }

    public void setQteDmd(int qteDmd) {
        this.qteDmd = qteDmd;
    }

    public String getFamArt() {
        return famArt;
    }

    public void setFamArt(String famArt) {
        this.famArt = famArt;
    }
    //retourne vrai si un détail de la liste porte ce code article
    public static Boolean findDetailsByCode(ArrayList<DetailBonCmd> list, String codart) {
        // Stops at the first match, and an empty list gives false. Every detail needs a non-null
        // codart, because equalsIgnoreCase is called on it, while a null codart argument matches
        // nothing. Example: codes "ab12" and "X9" with query "AB12" give true.
        for (DetailBonCmd detail: list)
             if (detail.getCodart().equalsIgnoreCase(codart))
                 return true;

        return false;
    }

    public String getUtilis() {
        return utilis;
    }

    public void setUtilis(String utilis) {
        this.utilis = utilis;
    }

    /**
     * Returns the first line whose code equals codart ignoring case, or else a fresh empty
     * DetailBonCmd instead of null. A caller can spot the not-found case by its null codart. The
     * list must meet the same non-null codart rule as findDetailsByCode.
     */
    public static DetailBonCmd findDetailsCmdByCode(ArrayList<DetailBonCmd> list, String codart) {
        DetailBonCmd detailBonCmd = new DetailBonCmd();
        for (DetailBonCmd detail: list)
            if (detail.getCodart().equalsIgnoreCase(codart))
                return detail;

        return detailBonCmd;
    }

    //retourne vrai si au moins un produit a une quantité commandée supérieure à 0
    public static Boolean findDetailsQteCom(ArrayList<DetailBonCmd> list) {
        // Only a strictly positive qtecom counts, and an empty list gives false. Example: qtecom
        // values 0, -1 and 3 return true at the third line.
        for (DetailBonCmd detail: list)
            if (detail.getQtecom()>0)
                return true;

        return false;
    }
}
