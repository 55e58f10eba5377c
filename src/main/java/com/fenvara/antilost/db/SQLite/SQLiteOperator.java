/*
 * Wraps one SQLiteHelper behind a lazily created singleton and exposes insert, update, delete and
 * query calls on its database. Each write method opens the writable database, runs the statement
 * and prints any exception instead of passing it on, so callers cannot tell a failed write from
 * one that worked. The two query methods return an open Cursor, or null when the query throws,
 * leaving the caller to check for null and close the cursor.
 */
package com.fenvara.antilost.db.SQLite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvara.antilost.MyApplication;

public class SQLiteOperator {

    /**
     * SQLiteOpenHelper keeps the database it opens, so repeated getWritableDatabase and
     * getReadableDatabase calls reuse one connection.
     */
    private SQLiteHelper dbHelper;
    private static SQLiteOperator dbInstance;

    /**
     * Closes the database of the singleton, not necessarily of this object, and does nothing
     * before the singleton exists. A later call through the helper opens the database again.
     */
    public void closeSQLiteOperator() {
        if (dbInstance == null) {
            return;
        }
        getInstance().getReadableDatabase().close();
    }

    /**
     * Created on first call; its constructor needs MyApplication to be set up already.
     */
    public static SQLiteOperator getInstance() {
        if (dbInstance == null) {
            dbInstance = new SQLiteOperator();
        }
        return dbInstance;
    }

    public SQLiteOperator() {
        // The application context is passed so the helper does not keep any shorter-lived context
        // alive.
        dbHelper = new SQLiteHelper(MyApplication.getInstance().getApplicationContext());
    }

    public void delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            db.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the SQL text as given, with no bound arguments; execSQL takes one statement that
     * returns no rows.
     */
    public void deleteBySql(String sql) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arguments fill the ? placeholders in order; deleteLostInID, for example, passes {"5"} for
     * "id=?" to delete row 5.
     */
    public void deleteBySql(String sql, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            db.execSQL(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SQLiteDatabase getReadableDatabase() {
        return this.dbHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return this.dbHelper.getWritableDatabase();
    }

    public void insert(String table, ContentValues values) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            // The new row id returned by insert is discarded.
            db.insert(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertBySql(String sql) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertBySql(String sql, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            db.execSQL(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arguments are passed by position to query(table, columns, selection, selectionArgs, groupBy,
     * having, orderBy). The caller owns the returned cursor and must close it; the database stays
     * open for it.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        try {
            return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
            // Null rather than an empty cursor signals failure, so callers must test for null
            // before reading.
            return null;
        }
    }

    /**
     * Runs a raw SELECT with ? placeholders filled from selectionArgs, which may be null when
     * there are none; the cursor rules of query apply here too.
     */
    public Cursor queryBySql(String sql, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        try {
            return db.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            // The count of rows changed is discarded, so an update matching no rows looks the same
            // as one that succeeded.
            db.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateBySql(String sql) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateBySql(String sql, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            db.execSQL(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
