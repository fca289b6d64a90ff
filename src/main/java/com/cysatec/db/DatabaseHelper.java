/*
 * Defines the database file, its version and the two tables that DeviceDao reaches by opening a
 * new helper on every call. onCreate builds the device and box tables with CREATE TABLE IF NOT
 * EXISTS, so running it again on an existing database changes nothing, and onUpgrade relies on
 * that. dev_uid is UNIQUE in both tables, which is what lets the DAO's replace-on-conflict inserts
 * keep at most one row per uid.
 */
package com.cysatec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database. The device and box tables are made here; u_local and Push2 by
 * their DAOs.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "soliom.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open of an older database.
     */
    public static final int DB_VERSION = 1;
    public static final String TABLE_DEVICE = "device";
    public static final String TABLE_BOX = "box";

    /**
     * DeviceDao always passes null here, which gives the default cursors.
     */
    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // hidden defaults to 0, so a row inserted without that column is still listed; snapshot
        // holds the picture that getSnapshot returns.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DEVICE + "(" +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "dev_uid VARCHAR(32) NOT NULL UNIQUE," +
                "dev_nickname VARCHAR(64) NULL," +
                "belong VARCHAR(32) NULL," +
                "view_acc VARCHAR(32) NULL," +
                "view_pwd VARCHAR(64) NULL," +
                "type INTEGER NULL," +
                "install_mode INTEGER NULL," +
                "hardware_pkg INTEGER NULL," +
                "owner INTEGER NULL," +
                "permissions VARCHAR(256) NULL," +
                "role_name VARCHAR(32) NULL," +
                "status INTEGER NULL," +
                "zone_id INTEGER NULL," +
                "iccid VARCHAR(32) NULL," +
                "model_num INTEGER NULL," +
                "family_id INTEGER NULL," +
                "bind INTEGER NULL," +
                "dev_func INTEGER NULL," +
                "is_import INTEGER NULL," +
                "no_ai INTEGER NULL," +
                "alexa_support INTEGER NULL," +
                "alexa_status INTEGER NULL," +
                "our_sim INTEGER NULL," +
                "notice INTEGER NULL," +
                "time_diff INTEGER NULL," +
                "enable_dst INTEGER NULL," +
                "location VARCHAR(16) NULL," +
                "hidden INTEGER DEFAULT 0," +
                "snapshot BLOB NULL" +
                ");");
        // The box table repeats only the device columns that saveDevice and updateDevice write for
        // a relay box, and it has no hidden column.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BOX + "(" +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "dev_uid VARCHAR(32) NOT NULL UNIQUE," +
                "dev_nickname VARCHAR(64) NULL," +
                "view_pwd VARCHAR(64) NULL," +
                "location VARCHAR(16) NULL," +
                "zone_id INTEGER NULL," +
                "family_id INTEGER NULL" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because every CREATE here uses IF NOT EXISTS, an upgrade keeps existing tables and rows
        // exactly as they were; a column added to a CREATE above reaches only databases that are
        // created fresh.
        onCreate(db);
    }
}
