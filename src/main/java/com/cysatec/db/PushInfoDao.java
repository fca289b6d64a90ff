/*
 * Stores push event entries, OamPushAckBean.ListBean objects, in the SQLite table Push2, opened
 * through DatabaseHelper. The context constructor creates the table if it is missing. Each method
 * opens its own helper and database for a single operation and closes both before returning.
 * queryAll rebuilds the beans by reading the columns by position.
 */
package com.cysatec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.sylato.bean.json.OamPushAckBean;

import java.util.ArrayList;
import java.util.List;

public class PushInfoDao {
    private Context context;

    public PushInfoDao() {
    }

    public PushInfoDao(Context context) {
        this.context = context;

        if(this.context != null) {
            SQLiteDatabase db = null;
            DatabaseHelper dbHelper = null;
            try {
                dbHelper = new DatabaseHelper(context, null);
                db = dbHelper.getWritableDatabase();
                // queryAll reads these columns by index 0 to 6 in this order, so the sequence must
                // stay in step with it.
                String sql = "CREATE TABLE IF NOT EXISTS Push2(" +
                        "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        "dev_uid VARCHAR(20) NULL," +
                        "time VARCHAR(30) NULL," +
                        "event VARCHAR(2) NULL," +
                        "channel VARCHAR(2) NULL," +
                        "account VARCHAR(64) NULL," +
                        "uuid VARCHAR(64) NULL" +
                        ");";
                db.execSQL(sql);
            } catch (SQLException ex) {
                // A creation failure is only printed; the other methods then need the table to
                // exist already.
                ex.printStackTrace();
            } finally {
                if (db != null) db.close();
                if (dbHelper != null) dbHelper.close();
            }
        }
    }

    public List<OamPushAckBean.ListBean> queryAll() {
        DatabaseHelper dbHelper = new DatabaseHelper(this.context, null);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No selection, ordering or limit: every row is returned, in whatever order SQLite yields.
        Cursor cursor = db.query("Push2", null, null, null, null, null, null);

        List<OamPushAckBean.ListBean> list = new ArrayList<OamPushAckBean.ListBean>();
        while (cursor.moveToNext()) {
            // The _id is read and discarded, so the returned beans carry no row id.
            cursor.getLong(0);
            String dev_uid = cursor.getString(1);
            // time and channel are read with getInt and go to integer setters; event stays a
            // string and goes to setType.
            int time = cursor.getInt(2);
            String event = cursor.getString(3);
            int channel = cursor.getInt(4);
            String account = cursor.getString(5);
            String uuid = cursor.getString(6);
            OamPushAckBean push = new OamPushAckBean();
            // ListBean is an inner class and needs an outer instance, so a new OamPushAckBean is
            // created for each row.
            OamPushAckBean.ListBean pushInfo = push.new ListBean();
            pushInfo.setDevice_uid(dev_uid);
            pushInfo.setEvent_time(time);
            pushInfo.setType(event);
            pushInfo.setChannel(channel);
            pushInfo.setAccount(account);
            pushInfo.setUuid(uuid);
            list.add(pushInfo);
        }
        cursor.close();
        db.close();
        dbHelper.close();
        return list;
    }

    public long insert(OamPushAckBean.ListBean pushInfo) {
        Log.d("guo..db", "addPushInfo：" + pushInfo.getDevice_uid());
        long lResult = -1;
        SQLiteDatabase db = null;
        DatabaseHelper dbHelper = null;
        try {
            ContentValues values = new ContentValues();
            values.put("dev_uid", pushInfo.getDevice_uid());
            // The bean's event time goes to the time column and its type to the event column,
            // which queryAll maps back the same way.
            values.put("time", pushInfo.getEvent_time());
            values.put("event", pushInfo.getType());
            values.put("channel", pushInfo.getChannel());
            values.put("account", pushInfo.getAccount());
            values.put("uuid", pushInfo.getUuid());

            dbHelper = new DatabaseHelper(context, null);
            db = dbHelper.getWritableDatabase();
            // Returns the new row's _id, or -1 when any exception occurs.
            lResult = db.insertOrThrow("Push2", null, values);
        } catch (Exception ex) {
            ex.printStackTrace();
            lResult = -1;
        } finally {
            if (db != null) db.close();
            if (dbHelper != null) dbHelper.close();
        }
        return lResult;
    }

    /**
     * Removes every row of Push2.
     */
    public void deleteAll(){
        DatabaseHelper dbHelper = new DatabaseHelper(this.context, null);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("Push2", null, null);
        db.close();
    }
}
