/*
 * Stores and fetches baskets of DetailBonCmd lines in the demande table, one row per basket keyed
 * by bon number, user name and clinic code. addDemande turns the whole list into one JSON string
 * with Gson, getDemandeByNumBonAndUserAndCodCli parses that string back into a list, and
 * getAllDemandeByCodCliAndUser returns only the bon numbers. Methods call open() before using the
 * inherited mDb and close() before returning.
 */
package com.ixsalin.clinisys.panierbloc.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixsalin.clinisys.panierbloc.helper.MessageLog;
import com.ixsalin.clinisys.panierbloc.model.DetailBonCmd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class DemandeDAO extends DAOBase {

    /**
     * Column order matters: select * yields idDemande at index 0, numBon at 1 and json at 2, which
     * the cursor reads below rely on.
     */
    public static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS demande(idDemande integer PRIMARY KEY AUTOINCREMENT,numBon TEXT, json TEXT, userName TEXT, codCli TEXT)";
    public static final String TABLE_DROP = "DROP TABLE IF EXISTS demande;";

    private static final String TABLE_NAME = "demande";

    private static final String KEY_IDDEMANDE = "idDemande";
    private static final String KEY_NUMBON = "numBon";
    private static final String KEY_JSON = "json";
    private static final String KEY_USERNAME = "userName";
    private static final String KEY_CODCLI = "codCli";
    public DemandeDAO(Context pContext) {
        super(pContext);
    }

    Gson gson = new Gson();

    public Boolean addDemande(ArrayList<DetailBonCmd> listDemande, String pUser, String numBon, String pcodCli) {
        try {
            open();
            ContentValues values = new ContentValues();
            // A null key lets AUTOINCREMENT assign idDemande.
            values.putNull(KEY_IDDEMANDE);
            values.put(KEY_NUMBON, numBon);
            values.put(KEY_JSON, gson.toJson(listDemande));
            values.put(KEY_USERNAME, pUser);
            values.put(KEY_CODCLI, pcodCli);
            long addDemande = mDb.insert(TABLE_NAME, null, values);
            // SQLiteDatabase.insert signals failure with -1 instead of throwing, so both that and
            // any exception give false.
            if(addDemande==-1){
                close();
                return false;
            }else{
                close();
                return true;
            }
        } catch (Exception e) {
            close();
            return false;
        }
    }

    public ArrayList<String> getAllDemandeByCodCliAndUser(String codCli, String usrName) {
        ArrayList<String> listDemande = new ArrayList<>();
        Cursor cursor = null;
        try {
            open();
            cursor = mDb.rawQuery("select * from "+TABLE_NAME +" where "+ KEY_CODCLI +" = ? and "+KEY_USERNAME+" = ?",
                    new String[]{codCli, usrName});

            // moveToFirst then move(i) puts the cursor on row i, so with two matches i=0 reads row
            // 0 and i=1 reads row 1; index 1 is numBon, and no match leaves the list empty.
            for (int i = 0; i < cursor.getCount(); i++) {
                if (cursor != null && cursor.moveToFirst()) {
                    cursor.move(i);
                    listDemande.add(cursor.getString(1));
                }
            }
            cursor.close();
            close();
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
            close();
        }
        return listDemande;
    }

    public ArrayList<DetailBonCmd> getDemandeByNumBonAndUserAndCodCli(String numBon, String userName, String codCli){
        ArrayList<DetailBonCmd> listDemande = new ArrayList<>();
        Cursor cursor = null;
        try {
            open();
            cursor = mDb.rawQuery("select * from "+TABLE_NAME +" where "+ KEY_NUMBON +" = ? and "+KEY_USERNAME+" = ? and "+KEY_CODCLI+" = ?",
                    new String[]{numBon, userName, codCli});

            for (int i = 0; i < cursor.getCount(); i++) {
                if (cursor != null && cursor.moveToFirst()) {
                    cursor.move(i);
                    String json = cursor.getString(2);
                    // Each row replaces the list instead of adding to it, so with several matches
                    // the row read last wins.
                    listDemande = gson.fromJson(json, new TypeToken<List<DetailBonCmd>>() {}.getType());
                }
            }
            cursor.close();
            close();
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
        }
        return listDemande;
    }

    public Boolean deleteDemandeByNumBonAndUserAndCodCli(String numBon, String userName, String codCli){
        try {
            open();
            int resp = mDb.delete(TABLE_NAME, KEY_NUMBON + " = ? and "+KEY_USERNAME +" = ? and "+KEY_CODCLI+" = ?",
                    new String[]{numBon, userName, codCli});
            // delete returns the count of removed rows, so 0 means nothing matched all three keys.
            if(resp==0){
                close();
                return false;
            }
        }catch (Exception e){
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
            close();
            return false;
        }
        close();
        return true;
    }
}
