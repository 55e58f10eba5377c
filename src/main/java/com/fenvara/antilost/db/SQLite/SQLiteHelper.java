/*
 * Creates the app's SQLite database, named after the package name with ".db" appended, and builds
 * the lost_tb table the first time the database is opened.
 */
package com.fenvara.antilost.db.SQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvara.antilost.MyApplication;

public class SQLiteHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    /**
     * Evaluated when the class loads, so MyApplication's instance must already exist before
     * SQLiteHelper is first used.
     */
    private static final String DATABASE_NAME = MyApplication.getInstance().getPackageName() + ".db";

    private int id;
    private String mac_address;
    private String device_name;
    private String device_icon;
    private String latitude;
    private String longitude;
    private String location;
    private String time;

    /**
     * Column names must match those used by SQLiteDataController's insert and select;
     * autoincrement gives each new row a larger id than any before it.
     */
    private static String lost_tb_sql = "CREATE TABLE lost_tb ("
            + "id integer primary key autoincrement,"
            + "device_address text,"
            + "device_name text,"
            + "device_icon text,"
            + "latitude text,"
            + "longitude text,"
            + "location text,"
            + "time text)";

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not yet exist, so a change to lost_tb_sql
        // does not reach a database that was already created.
        db.execSQL(lost_tb_sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
