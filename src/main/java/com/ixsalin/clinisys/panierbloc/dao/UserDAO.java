/*
 * Stores and reads users, with booleans written as the text of String.valueOf. Writes that make a
 * user active first set every other row inactive on the same open connection. Reads go through
 * selectOne, which takes the highest id that matches, maps the text back with a case-insensitive
 * "true" test and returns a new User even when no row is found. Errors are logged, not thrown: a
 * read that fails gives that empty User, and a count that fails gives 0.
 */
package com.ixsalin.clinisys.panierbloc.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixsalin.clinisys.panierbloc.helper.MessageLog;
import com.ixsalin.clinisys.panierbloc.model.User;

/**
 * Table user. Booleans are stored as "true"/"false", DateBlockage as epoch seconds. Only one user
 * is active: making one active deactivates the others, so getUserActive gives the last one made
 * active.
 */
public class UserDAO extends DAOBase {

    private static final String TABLE_NAME = "user";
    private static final String COLUMNS = "id, userName, passWord, codeCli, statu, active, isInf, islocal, isBlocked, DateBlockage";

    public UserDAO(Context pContext) {
        super(pContext);
    }

    public void addUser(User user) {
        try {
            open();
            // deactivateOthers(-1) uses "id <> -1", which matches every stored row with any other
            // id, so all existing users become inactive before the new active one is inserted.
            if (user.getActive()) deactivateOthers(-1);
            long id = mDb.insert(TABLE_NAME, null, toValues(user));
            // insert returns the new row id, or -1 when the row was not written; the caller's
            // object gets the id only in the first case.
            if (id != -1) user.setId((int) id);
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
        }
        close();
    }

    public void updateUser(User user) {
        try {
            open();
            // Every row except this id is switched off first, then the update below writes this
            // row's active as "true".
            if (user.getActive()) deactivateOthers(user.getId());
            // If no row has this id, the update changes nothing.
            mDb.update(TABLE_NAME, toValues(user), "id = ?", new String[]{String.valueOf(user.getId())});
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
        }
        close();
    }

    /** The active user, or an empty User (id 0) when none. */
    public User getUserActive() {
        // With several rows marked "true", the order by id desc in selectOne returns the highest
        // id.
        return selectOne("active = ?", new String[]{"true"});
    }

    /** The stored user of that clinic, or an empty User (id 0). */
    public User getUserByCodeCli(String codCli) {
        if (codCli == null) return new User();
        // If a clinic has several stored users, the one with the highest id is returned.
        return selectOne("codeCli = ?", new String[]{codCli});
    }

    public int getUserByCodCliCount(String codCli) {
        int count = 0;
        // A null code returns 0 without opening the database.
        if (codCli == null) return count;
        try {
            open();
            Cursor cursor = mDb.rawQuery("select count(*) from " + TABLE_NAME + " where codeCli = ?", new String[]{codCli});
            if (cursor.moveToFirst()) count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
        }
        close();
        return count;
    }

    public void deleteUserByCodeCli(String codCli) {
        // A null code returns without touching the database, so nothing is deleted.
        if (codCli == null) return;
        try {
            open();
            mDb.delete(TABLE_NAME, "codeCli = ?", new String[]{codCli});
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
        }
        close();
    }

    private void deactivateOthers(int id) {
        ContentValues values = new ContentValues();
        values.put("active", "false");
        mDb.update(TABLE_NAME, values, "id <> ?", new String[]{String.valueOf(id)});
    }

    private ContentValues toValues(User user) {
        ContentValues values = new ContentValues();
        values.put("userName", user.getUserName());
        values.put("passWord", user.getPassWord());
        values.put("codeCli", user.getCodeCli());
        values.put("statu", String.valueOf(user.getStatu()));
        values.put("active", String.valueOf(user.getActive()));
        values.put("isInf", String.valueOf(user.getIsInf()));
        // getIsLocal can be null; Boolean.TRUE.equals turns null into "false".
        values.put("islocal", String.valueOf(Boolean.TRUE.equals(user.getIsLocal())));
        values.put("isBlocked", String.valueOf(user.getBlocked()));
        // The number is stored as its text and read back in selectOne with cursor.getLong.
        values.put("DateBlockage", String.valueOf(user.getDateBlockage()));
        return values;
    }

    private User selectOne(String where, String[] args) {
        User user = new User();
        try {
            open();
            // The where fragments are fixed strings from this class; the values always go through
            // args.
            Cursor cursor = mDb.rawQuery("select " + COLUMNS + " from " + TABLE_NAME + " where " + where
                    + " order by id desc limit 1", args);
            if (cursor.moveToFirst()) {
                user.setId(cursor.getInt(0));
                user.setUserName(cursor.getString(1));
                user.setPassWord(cursor.getString(2));
                user.setCodeCli(cursor.getString(3));
                // "true".equalsIgnoreCase(null) is false, so a null column reads as false, as does
                // any text other than "true".
                user.setStatu("true".equalsIgnoreCase(cursor.getString(4)));
                user.setActive("true".equalsIgnoreCase(cursor.getString(5)));
                user.setIsInf("true".equalsIgnoreCase(cursor.getString(6)));
                user.setIsLocal("true".equalsIgnoreCase(cursor.getString(7)));
                user.setBlocked("true".equalsIgnoreCase(cursor.getString(8)));
                user.setDateBlockage(cursor.getLong(9));
            }
            cursor.close();
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
        }
        // close runs after a caught exception too; the User then keeps whatever fields were set
        // before the failure.
        close();
        return user;
    }
}
