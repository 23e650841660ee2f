/*
 * Holds the same fields as ArticleSaisie: code, label, three quantity strings, a date string and a
 * checked flag. It has no constructor parameters and no lookup helpers, and unlike ArticleSaisie
 * it does not implement Serializable.
 */
package com.ixsalin.clinisys.panierbloc.model;

public class ArticleSupprime {

    private String codeArt;
    private String desart;
    private String qte;
    private String datPer;
    private String qteHorsPanier;
    private String qteCom;
    /**
     * A primitive boolean that starts false, so isChecked never has to deal with null.
     */
    private boolean checked=false;

    @Override
    public String toString() {
        // Unlike ArticleSaisie.toString, this prints desart and checked too, so both fields appear
        // when an instance is printed.
        return "ArticleSupprime{" +
                "codeArt='" + codeArt + '\'' +
                ", desart='" + desart + '\'' +
                ", qte='" + qte + '\'' +
                ", datPer='" + datPer + '\'' +
                ", qteHorsPanier='" + qteHorsPanier + '\'' +
                ", qteCom='" + qteCom + '\'' +
                ", checked=" + checked +
                '}';
    }

    public String getCodeArt() {
        return codeArt;
    }

    public void setCodeArt(String codeArt) {
        this.codeArt = codeArt;
    }

    public String getDesart() {
        return desart;
    }

    public void setDesart(String desart) {
        this.desart = desart;
    }

    public String getQte() {
        return qte;
    }

    public void setQte(String qte) {
        this.qte = qte;
    }

    public String getDatPer() {
        return datPer;
    }

    public void setDatPer(String datPer) {
        this.datPer = datPer;
    }

    public String getQteHorsPanier() {
        return qteHorsPanier;
    }

    public void setQteHorsPanier(String qteHorsPanier) {
        this.qteHorsPanier = qteHorsPanier;
    }

    public String getQteCom() {
        return qteCom;
    }

    public void setQteCom(String qteCom) {
        this.qteCom = qteCom;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


}
