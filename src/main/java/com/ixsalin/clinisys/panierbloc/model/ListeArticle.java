/*
 * Describes one article record exchanged with a SOAP service through the ksoap2 library. ksoap2
 * works through the object by numeric index: getPropertyCount gives the number of slots,
 * getPropertyInfo gives each slot's name and type, and getProperty or setProperty reads or fills
 * the slot. All twenty fields are held as text, including prices, quantities and the homologue
 * flag. The three switches share one index table, from 0 (cod) to 19 (qtehorspanier). Ordinary
 * getters and setters give access by name to the same fields.
 */
package com.ixsalin.clinisys.panierbloc.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ListeArticle implements KvmSerializable {
    /**
     * Fixed value that is also returned by the static getSerialVersionUID at the end of the class.
     */
    private static final long serialVersionUID = -4872313975732374054L;
    /**
     * Fields are declared in the same order as the index table, which makes the two easy to
     * compare, but only the switches decide which index maps to which field.
     */
    private String cod;
    private String codeTva;
    private String datPer;
    private String fodec;
    private String homologue;
    private String identifiant;
    private String libelle;
    private String lot;
    private String marge;
    private String nbrePce;
    private String numBonDepot;
    private String numTr;
    private String prixAcht;
    private String prixUni;
    private String qte;
    private String qteAnesth;
    private String qtePans;
    private String referenceDepot;
    /**
     * qtecom and qtehorspanier are text here, while DetailBonCmd keeps fields with the same names
     * as int, so moving values between the two classes needs parsing.
     */
    private String qtecom;
    //quantité hors panier
    private String qtehorspanier;

    @Override
    public Object getProperty(int index) {
        switch (index){
            case 0 :
                return cod;
            case 1 :
                return codeTva;
            case 2 :
                return datPer;
            case 3 :
                return fodec;
            case 4 :
                return homologue;
            case 5 :
                return identifiant;
            case 6 :
                return libelle;
            case 7 :
                return lot;
            case 8 :
                return marge;
            case 9 :
                return nbrePce;
            case 10 :
                return numBonDepot;
            case 11 :
                return numTr;
            case 12 :
                return prixAcht;
            case 13 :
                return prixUni;
            case 14 :
                return qte;
            case 15 :
                return qteAnesth;
            case 16 :
                return qtePans;
            case 17 :
                return referenceDepot;
            case 18 :
                return qtecom;
            case 19 :
                // Last slot; a new field would take index 20 here, in setProperty, in
                // getPropertyInfo, and in the count.
                return qtehorspanier;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases in each switch. ksoap2 visits only indexes 0 to count
        // minus 1, so a field added at index 20 stays invisible until this value becomes 21.
        return 20;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index){
            case 0 :
                cod = value.toString();
                break;
            case 1 :
                codeTva = value.toString();
                break;
            case 2 :
                datPer = value.toString();
                break;
            case 3 :
                fodec = value.toString();
                break;
            case 4 :
                homologue = value.toString();
                break;
            case 5 :
                identifiant = value.toString();
                break;
            case 6 :
                libelle = value.toString();
                break;
            case 7 :
                lot = value.toString();
                break;
            case 8 :
                marge = value.toString();
                break;
            case 9 :
                nbrePce = value.toString();
                break;
            case 10 :
                numBonDepot = value.toString();
                break;
            case 11 :
                numTr = value.toString();
                break;
            case 12 :
                prixAcht = value.toString();
                break;
            case 13 :
                prixUni = value.toString();
                break;
            case 14 :
                qte = value.toString();
                break;
            case 15 :
                qteAnesth = value.toString();
                break;
            case 16 :
                qtePans = value.toString();
                break;
            case 17 :
                referenceDepot = value.toString();
                break;
            case 18 :
                qtecom = value.toString();
                break;
            case 19 :
                qtehorspanier = value.toString();
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index){
            case 0 :
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "cod";
                break;
            case 1 :
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "codeTva";
                break;
            case 2 :
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "datPer";
                break;
            case 3 :
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "fodec";
                break;
            case 4 :
                // homologue is the only slot declared as BOOLEAN_CLASS, while every other slot is
                // STRING_CLASS; setProperty still stores the text form of whatever arrives for it.
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "homologue";
                break;
            case 5 :
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "identifiant";
                break;
            case 6 :
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "libelle";
                break;
            case 7 :
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "lot";
                break;
            case 8 :
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "marge";
                break;
            case 9 :
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "nbrePce";
                break;
            case 10 :
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "numBonDepot";
                break;
            case 11 :
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "numTr";
                break;
            case 12 :
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "prixAcht";
                break;
            case 13 :
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "prixUni";
                break;
            case 14 :
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "qte";
                break;
            case 15 :
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "qteAnesth";
                break;
            case 16 :
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "qtePans";
                break;
            case 17 :
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "referenceDepot";
                break;
            case 18 :
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "qtecom";
                break;
            case 19 :
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "qtehorspanier";
                break;
        }
    }

    @Override
    public String toString() {
        // Lists all twenty fields in index order; homologue is the only value printed without
        // surrounding quotes.
        return "ListeArticle{" +
                "cod='" + cod + '\'' +
                ", codeTva='" + codeTva + '\'' +
                ", datPer='" + datPer + '\'' +
                ", fodec='" + fodec + '\'' +
                ", homologue=" + homologue +
                ", identifiant='" + identifiant + '\'' +
                ", libelle='" + libelle + '\'' +
                ", lot='" + lot + '\'' +
                ", marge='" + marge + '\'' +
                ", nbrePce='" + nbrePce + '\'' +
                ", numBonDepot='" + numBonDepot + '\'' +
                ", numTr='" + numTr + '\'' +
                ", prixAcht='" + prixAcht + '\'' +
                ", prixUni='" + prixUni + '\'' +
                ", qte='" + qte + '\'' +
                ", qteAnesth='" + qteAnesth + '\'' +
                ", qtePans='" + qtePans + '\'' +
                ", referenceDepot='" + referenceDepot + '\'' +
                ", qtecom='" + qtecom + '\'' +
                ", qtehorspanier='" + qtehorspanier + '\'' +
                '}';
    }

    /**
     * These accessors read and write the same fields the index switches use, so a value set here
     * is what getProperty reports for that slot.
     */
    public String getCod() {
        return cod;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public String getCodeTva() {
        return codeTva;
    }

    public void setCodeTva(String codeTva) {
        this.codeTva = codeTva;
    }

    public String getDatPer() {
        return datPer;
    }

    public void setDatPer(String datPer) {
        this.datPer = datPer;
    }

    public String getFodec() {
        return fodec;
    }

    public void setFodec(String fodec) {
        this.fodec = fodec;
    }

    public String getHomologue() {
        return homologue;
    }

    public void setHomologue(String homologue) {
        this.homologue = homologue;
    }

    public String getIdentifiant() {
        return identifiant;
    }

    public void setIdentifiant(String identifiant) {
        this.identifiant = identifiant;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getLot() {
        return lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

    public String getMarge() {
        return marge;
    }

    public void setMarge(String marge) {
        this.marge = marge;
    }

    public String getNbrePce() {
        return nbrePce;
    }

    public void setNbrePce(String nbrePce) {
        this.nbrePce = nbrePce;
    }

    public String getNumBonDepot() {
        return numBonDepot;
    }

    public void setNumBonDepot(String numBonDepot) {
        this.numBonDepot = numBonDepot;
    }

    public String getNumTr() {
        return numTr;
    }

    public void setNumTr(String numTr) {
        this.numTr = numTr;
    }

    public String getPrixAcht() {
        return prixAcht;
    }

    public void setPrixAcht(String prixAcht) {
        this.prixAcht = prixAcht;
    }

    public String getPrixUni() {
        return prixUni;
    }

    public void setPrixUni(String prixUni) {
        this.prixUni = prixUni;
    }

    public String getQte() {
        return qte;
    }

    public void setQte(String qte) {
        this.qte = qte;
    }

    public String getQteAnesth() {
        return qteAnesth;
    }

    public void setQteAnesth(String qteAnesth) {
        this.qteAnesth = qteAnesth;
    }

    public String getQtePans() {
        return qtePans;
    }

    public void setQtePans(String qtePans) {
        this.qtePans = qtePans;
    }

    public String getReferenceDepot() {
        return referenceDepot;
    }

    public void setReferenceDepot(String referenceDepot) {
        this.referenceDepot = referenceDepot;
    }

    public String getQtecom() {
        return qtecom;
    }

    public void setQtecom(String qtecom) {
        this.qtecom = qtecom;
    }

    public String getQtehorspanier() {
        return qtehorspanier;
    }

    public void setQtehorspanier(String qtehorspanier) {
        this.qtehorspanier = qtehorspanier;
    }

    /**
     * Static accessor for the constant declared at the top; it needs no instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
