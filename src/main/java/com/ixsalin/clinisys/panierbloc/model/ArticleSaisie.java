/*
 * Represents one entry with an article code, a label, three quantity strings, a date string and a
 * checked flag, plus static helpers that scan a list of entries by code. Each lookup compares
 * codes with equalsIgnoreCase and, where it returns one entry, takes the first match in list
 * order. Date matching passes both sides through DateFunction.getDate before comparing them. The
 * two finders that return an entry give back an empty instance rather than null on a miss, so
 * callers spot a miss by its null code.
 */
package com.ixsalin.clinisys.panierbloc.model;

import com.ixsalin.clinisys.panierbloc.helper.DateFunction;

import java.io.Serializable;
import java.util.ArrayList;

public class ArticleSaisie implements Serializable {
    private String codeArt;
    private String desart;
    private String qte;
    private String datPer;
    private String qteHorsPanier;
    private String qteCom;
    /**
     * A primitive boolean, so it is never null and starts false on every new instance.
     */
    private boolean checked=false;

    @Override
    public String toString() {
        // Leaves out desart and checked, so two entries that differ only in those fields print the
        // same.
        return "ArticleSaisie{" +
                "codeArt='" + codeArt + '\'' +
                ", qte=" + qte +
                ", datPer='" + datPer + '\'' +
                ", qteHorsPanier='" + qteHorsPanier + '\'' +
                ", qteCom='" + qteCom + '\'' +
                '}';
    }

    /**
     * Leaves every String null; the finders below also return such an instance to mean that
     * nothing matched.
     */
    public ArticleSaisie() { }

    /**
     * desart is not a parameter and stays null until setDesart is called.
     */
    public ArticleSaisie(String codeArt, String qte, String datPer, String qteHorsPanier, String qteCom) {
        this.codeArt = codeArt;
        this.qte = qte;
        this.datPer = datPer;
        this.qteHorsPanier = qteHorsPanier;
        this.qteCom = qteCom;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getQteCom() {
        return qteCom;
    }

    public void setQteCom(String qteCom) {
        this.qteCom = qteCom;
    }

    public String getQteHorsPanier() {
        return qteHorsPanier;
    }

    public void setQteHorsPanier(String qteHorsPanier) {
        this.qteHorsPanier = qteHorsPanier;
    }

    public String getCodeArt() {
        return codeArt;
    }
    public void setCodeArt(String codeArt) {
        this.codeArt = codeArt;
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
    public String getDesart() {
        return desart;
    }
    public void setDesart(String desart) {
        this.desart = desart;
    }

    /**
     * Walks the list until the first case-insensitive code match, so "abc" matches "ABC". An empty
     * list gives false, and a null code also gives false because equalsIgnoreCase(null) is false.
     * An element whose codeArt is null throws a NullPointerException.
     */
    public static Boolean findifExistArticleByCode(ArrayList<ArticleSaisie> list,
                                                   String code)
    {
       for (ArticleSaisie art : list) {
            if (art.getCodeArt().equalsIgnoreCase(code)) {
                return true;
            }
        }
       return false;
    }
    /**
     * Returns a fresh copy of the first match, not the list element, so edits to the result do not
     * reach the list. The copy holds only codeArt, datPer, desart and qte, so qteHorsPanier and
     * qteCom stay null and checked stays false. On a miss the method returns an empty instance
     * whose getCodeArt() is null.
     */
    public static ArticleSaisie findArticleByCode(ArrayList<ArticleSaisie> list,
                                    String code)
    {
        ArticleSaisie artSaisie=new ArticleSaisie();
        for (ArticleSaisie art : list) {
            if (art.getCodeArt().equalsIgnoreCase(code)) {
                artSaisie.setCodeArt(art.getCodeArt());
                artSaisie.setDatPer(art.getDatPer());
                artSaisie.setDesart(art.getDesart());
                artSaisie.setQte(art.getQte());
                return artSaisie;
            }
        }
        return artSaisie;
    }
    /**
     * Needs both the code and the date to match, and returns the list element itself, so changes
     * made to the result change the list. This differs from findArticleByCode, which returns a
     * copy.
     */
    public static ArticleSaisie findArticleByCodeAndDate(ArrayList<ArticleSaisie> list,
                                                  String code, String date)
    {
        ArticleSaisie artSaisie=new ArticleSaisie();
        for (ArticleSaisie artss : list) {
            if (artss.getCodeArt().equalsIgnoreCase(code))
            {
                // Both date strings go through DateFunction.getDate so that the two sides are
                // compared in the same form. Among entries with equal codes, the first whose date
                // matches wins.
                if (DateFunction.getDate(artss.getDatPer()).equalsIgnoreCase(DateFunction.getDate(date)))
                    return artss;
            }
        }

        // A miss returns an empty instance, not null.
        return artSaisie;
    }
    /**
     * Collects the normalized date of each entry with a matching code, in list order and keeping
     * duplicates. It returns an empty list when nothing matches.
     */
    public static ArrayList<String> findDatePersArticle(ArrayList<ArticleSaisie> list,
                                                         String code)
    {
        ArrayList<String> listDate =new ArrayList<>();
        for (ArticleSaisie art : list) {
            if (art.getCodeArt().equalsIgnoreCase(code))
            {
                listDate.add(DateFunction.getDate(art.getDatPer()));
            }

        }
        return listDate;
    }
}
