/*
 * Stores LocalInfo records in the SQLite table u_local, opened through DatabaseHelper. Building
 * the object with a non-null context creates the table if it is missing. Each query, insert,
 * update and delete then opens its own helper and database, does one operation and closes them, so
 * no connection is held between calls. Rows are read back by column position, while updates and
 * deletes pick rows by the separate "id" column rather than the autoincrement _id.
 */
package com.cysatec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.sylato.bean.LocalInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalInfoDao {
    /**
     * Passed to every DatabaseHelper; it stays null with the no-argument constructor, and then no
     * table is created here.
     */
    private Context context;

    public LocalInfoDao() {
    }
    public LocalInfoDao(Context context) {
        this.context = context;

        // Table creation runs only when a context is given; IF NOT EXISTS leaves an existing table
        // and its rows untouched, so building several DAOs is fine.
        if(this.context != null){
            SQLiteDatabase db = null;
            DatabaseHelper dbHelper = null;
            try {
                dbHelper = new DatabaseHelper(context, null);
                db = dbHelper.getWritableDatabase();
                // Column order matters: queryAll reads positions 0 to 10 in exactly this order, so
                // inserting a column here shifts every index there.
                String sql = "CREATE TABLE IF NOT EXISTS u_local("+
                        "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"+
                        "country_code VARCHAR(8) NULL,"+
                        "province VARCHAR(20) NULL,"+
                        "city VARCHAR(30) NULL,"+
                        "addr_1 VARCHAR(128) NULL,"+
                        "addr_2 VARCHAR(128) NULL,"+
                        "zip_code VARCHAR(30) NULL,"+
                        "local_name VARCHAR(30) NULL,"+
                        "country_name VARCHAR(30) NULL,"+
                        "id INTEGER(30) NULL,"+
                        "zone_id INTEGER(30) NULL"+
                        ");";
                db.execSQL(sql);
            }catch(SQLException ex){
                // A failure to create the table is only printed; later calls then depend on the
                // table already being there.
                ex.printStackTrace();
            }finally{
                // The database is closed before its helper, and only the objects that were
                // actually created are closed.
                if(db != null) db.close();
                if(dbHelper != null) dbHelper.close();
            }
        }
    }

    public List<LocalInfo> queryAll(){
        DatabaseHelper dbHelper = new DatabaseHelper(this.context, null);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The limit rides on the orderBy text, giving ORDER BY _id LIMIT 50: rows come in
        // ascending _id and only the first 50 are returned; a 51st row is never read.
        Cursor cursor = db.query("u_local", null, null, null, null, null, "_id"+" LIMIT 50");

        List<LocalInfo> localInfoList = new ArrayList<LocalInfo>();
        while(cursor.moveToNext()){
            // Position 0 is the autoincrement _id; position 9 is the separate "id" column, which
            // is passed on as sid.
            long id = cursor.getLong(0);
            String countryCode = cursor.getString(1);
            String province = cursor.getString(2);
            String city = cursor.getString(3);
            String addr1 = cursor.getString(4);
            String addr2 = cursor.getString(5);
            String zipCode = cursor.getString(6);
            String localName = cursor.getString(7);
            String countryName = cursor.getString(8);
            int sid = cursor.getInt(9);
            int zoneId = cursor.getInt(10);
            // Arguments go in the same order as the table columns, from _id through zone_id.
            LocalInfo info = new LocalInfo(id,countryCode,province,city,
                    addr1,addr2,zipCode,localName,countryName,sid,zoneId);
            localInfoList.add(info);
        }
        cursor.close();
        db.close();
        dbHelper.close();
        return localInfoList;
    }

    /**
     * Returns the new row's _id from insertOrThrow, or -1 when any exception occurs, including one
     * raised before the database is opened.
     */
    public long insert(LocalInfo localInfo){
        long lResult = -1;
        SQLiteDatabase db = null;
        DatabaseHelper dbHelper = null;
        try{
            ContentValues values = new ContentValues();
            values.put("country_code", localInfo.getCountry_code());
            values.put("province", localInfo.getProvince());
            values.put("city", localInfo.getCity());
            values.put("addr_1", localInfo.getAddr_1());
            values.put("addr_2", localInfo.getAddr_2());
            values.put("zip_code", localInfo.getZip_code());
            values.put("local_name", localInfo.getLocalName());
            values.put("country_name", localInfo.getCountryName());
            // The bean's id fills the plain "id" column; _id is assigned by SQLite.
            values.put("id",localInfo.getId());
            values.put("zone_id",localInfo.getZoneId());

            dbHelper = new DatabaseHelper(context, null);
            db = dbHelper.getWritableDatabase();
            lResult = db.insertOrThrow("u_local", null, values);
        }catch(Exception ex){
            ex.printStackTrace();
            lResult=-1;
        }finally{
            if(db != null) db.close();
            if(dbHelper != null) dbHelper.close();
        }
        return lResult;
    }

    /**
     * Removes every row whose "id" column equals the argument, so duplicate ids are all deleted at
     * once; _id plays no part.
     */
    public void deleteById(int id){
        DatabaseHelper dbHelper = new DatabaseHelper(this.context, null);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("u_local", "id" + " = '" + id + "'", null);
        db.close();
        dbHelper.close();
    }

    /**
     * Writes only seven columns; country_name, zone_id and id keep their stored values. The row is
     * matched on the "id" column.
     */
    public void update(LocalInfo localInfo){
        DatabaseHelper dbHelper = new DatabaseHelper(this.context, null);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("country_code", localInfo.getCountry_code());
        values.put("local_name", localInfo.getLocalName());
        values.put("province", localInfo.getProvince());
        values.put("city", localInfo.getCity());
        values.put("addr_1",localInfo.getAddr_1());
        values.put("addr_2",localInfo.getAddr_2());
        values.put("zip_code",localInfo.getZip_code());
        db.update("u_local",values,"id" + " = '" + localInfo.getId() + "'", null);
        db.close();
        dbHelper.close();
    }

    /**
     * Empties the table; under AUTOINCREMENT the _id sequence is not reset, so rows inserted later
     * keep counting up from the highest _id used before.
     */
    public void deleteAll(){
        DatabaseHelper dbHelper = new DatabaseHelper(this.context, null);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("u_local", null, null);
        db.close();
    }

}
