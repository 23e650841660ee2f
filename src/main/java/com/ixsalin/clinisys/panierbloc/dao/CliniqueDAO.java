/*
 * Stores and reads the clinic table. Every read goes through select, which opens the database,
 * builds one Clinique per row in COLUMNS order, closes the database and returns the list. Errors
 * are logged and never thrown, so a failed read returns an empty list. The favourite and other
 * lists use the same EXISTS test, once negated. Since EXISTS is only true or false, each clinic
 * falls into exactly one of the two lists.
 */
package com.ixsalin.clinisys.panierbloc.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixsalin.clinisys.panierbloc.helper.MessageLog;
import com.ixsalin.clinisys.panierbloc.model.Clinique;

import java.util.ArrayList;

/**
 * Table clinique. The favourites are the clinics that have a stored user (user.codeCli). Lists
 * keep the order of insertion.
 */
public class CliniqueDAO extends DAOBase {

    private static final String TABLE_NAME = "clinique";
    private static final String COLUMNS = "idCli, nomCli, codCli, urlCli, urlLocalCli";
    /**
     * This is a correlated subquery that names the outer table clinique, so it only works inside
     * select's query on TABLE_NAME.
     */
    private static final String HAS_USER = "exists (select 1 from user u where u.codeCli = clinique.codCli)";

    public CliniqueDAO(Context pContext) {
        super(pContext);
    }

    /** Never null: an empty Clinique for a null or unknown code. */
    public Clinique getCliniqueByCodeCli(String codCli) {
        if (codCli == null) return new Clinique();
        // The code is bound as an argument; if several rows share it, order by rowid makes this
        // the one inserted first.
        ArrayList<Clinique> list = select("codCli = ?", new String[]{codCli});
        return list.size() > 0 ? list.get(0) : new Clinique();
    }

    public void deleteAllClinique() {
        try {
            open();
            // A null where clause deletes every row.
            mDb.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
        }
        // close sits outside the try, so it also runs after an exception.
        close();
    }

    public void addListClinique(ArrayList<Clinique> cliniques) {
        try {
            open();
            for (Clinique clinique : cliniques) {
                ContentValues values = new ContentValues();
                values.put("idCli", String.valueOf(clinique.getId()));
                values.put("nomCli", clinique.getNomCli());
                values.put("codCli", clinique.getCodCli());
                values.put("urlCli", clinique.getUrlCli());
                values.put("urlLocalCli", clinique.getUrlLocalCli());
                // Rows are inserted one at a time with no transaction; if an exception stops the
                // loop, the rows already inserted stay stored.
                mDb.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
        }
        close();
    }

    public ArrayList<Clinique> getAllClinique() {
        return select(null, null);
    }

    public ArrayList<Clinique> getCliniqueFavorie() {
        return select(HAS_USER, null);
    }

    public ArrayList<Clinique> getOtherClinique() {
        return select("not " + HAS_USER, null);
    }

    private ArrayList<Clinique> select(String where, String[] args) {
        ArrayList<Clinique> list = new ArrayList<>();
        try {
            open();
            Cursor cursor = mDb.rawQuery("select " + COLUMNS + " from " + TABLE_NAME
                    + (where == null ? "" : " where " + where) + " order by rowid", args);
            while (cursor.moveToNext()) {
                list.add(new Clinique(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
            cursor.close();
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
        }
        close();
        return list;
    }
}
