package com.ixsalin.clinisys.panierbloc.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs: one database file, version 1 (any other version drops every table, see
 * DatabaseHandler.onUpgrade). Each operation opens, works on mDb, then closes.
 */
public abstract class DAOBase {

    protected final static String NOM = "panierbloc.db";
    protected final static int VERSION = 1;

    protected SQLiteDatabase mDb = null;
    protected DatabaseHandler mHandler;

    public DAOBase(Context pContext) {
        mHandler = new DatabaseHandler(pContext, NOM, null, VERSION);
    }

    public SQLiteDatabase open() {
        mDb = mHandler.getWritableDatabase();
        return mDb;
    }

    // also called after a failed open()
    public void close() {
        mHandler.close();
        mDb = null;
    }
}
