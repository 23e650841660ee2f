/*
 * Defines the SQLite schema for the clinique, user and demande tables, taking the demande
 * statements from DemandeDAO so both classes share one definition. onCreate builds the tables on a
 * new database, and onUpgrade drops and rebuilds all three, so a version change discards stored
 * rows instead of migrating them.
 */
package com.ixsalin.clinisys.panierbloc.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {


    /**
     * The version given here is compared by SQLiteOpenHelper with the stored one to decide whether
     * onUpgrade runs.
     */
    public DatabaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory,
                           int version) {
        super(context, name, factory, version);
    }


    //regroupper les creations des tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes these statements harmless when a table is already present.
        db.execSQL("CREATE TABLE IF NOT EXISTS clinique(idCli TEXT PRIMARY KEY,nomCli TEXT, codCli TEXT, urlCli TEXT, urlLocalCli TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS user(id integer PRIMARY KEY AUTOINCREMENT,userName TEXT, passWord TEXT, codeMed TEXT, codeCli TEXT, statu TEXT, active TEXT, isInf TEXT, islocal TEXT, description TEXT, etage TEXT, codePin TEXT , isBlocked TEXT , DateBlockage TEXT, nature_user_DS TEXT, grp TEXT )");
        db.execSQL(DemandeDAO.TABLE_CREATE);
    }
//regroupper les suppressions des tables
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not consulted, so every upgrade ends with empty tables.
        db.execSQL("DROP TABLE IF EXISTS clinique;");
        db.execSQL("CREATE TABLE IF NOT EXISTS clinique(idCli TEXT PRIMARY KEY,nomCli TEXT, codCli TEXT, urlCli TEXT, urlLocalCli TEXT)");
        db.execSQL("DROP TABLE IF EXISTS user;");
        db.execSQL("CREATE TABLE IF NOT EXISTS user(id integer PRIMARY KEY AUTOINCREMENT,userName TEXT, passWord TEXT, codeMed TEXT, codeCli TEXT, statu TEXT, active TEXT, isInf TEXT, islocal TEXT, description TEXT, etage TEXT, codePin TEXT , isBlocked TEXT , DateBlockage TEXT, nature_user_DS TEXT, grp TEXT )");
        db.execSQL(DemandeDAO.TABLE_DROP);
        db.execSQL(DemandeDAO.TABLE_CREATE);
    }
}
