/*
 * Reads and writes the device and box tables of DatabaseHelper, turning rows into DeviceInfo2
 * objects built from DeviceInfo fields. Writes go through insert, update and clear, and reads go
 * through queryDevices or their own cursor; each opens a new helper and database and closes them
 * in the same call, so no connection is shared between calls. Rows are matched by dev_uid, which
 * the schema keeps unique, and inserts replace the whole row of that uid. Cameras marked hidden
 * stay in the table but are filtered out by getDevice and getAllDevices.
 */
package com.cysatec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.sylato.bean.DeviceInfo;

import com.cysatec.DeviceInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the device table (the account's cameras) and the box table (its relay
 * boxes). Every method opens its own helper and database and closes them before returning.
 */
public class DeviceDao {
    private static final String TAG = "DeviceDao";
    private static final String DEVICE = DatabaseHelper.TABLE_DEVICE;
    private static final String BOX = DatabaseHelper.TABLE_BOX;

    /**
     * Used to open the database on each call and handed to every DeviceInfo2 built from a row.
     */
    private Context context;

    public DeviceDao(Context context) {
        this.context = context;
    }

    /**
     * Stores a camera that the server lists (so it is bound).
     */
    public long addDevice(String nickName, String uid, String belong, String viewAccount, String viewPassword,
                          int type, int installMode, int hardwarePkg, int owner, String permissions, String roleName,
                          int status, int zoneId, String iccid, int modelNum, int familyId, int devFunc,
                          boolean isImport, int noAI, int alexaSupport, int alexaStatus, int ourSim, int notice,
                          int timeDiff, int enableDST) {
        // Delegates with bind fixed at 1 and every other argument passed through in the same
        // order.
        return addDevice(nickName, uid, belong, viewAccount, viewPassword, type, installMode, hardwarePkg, owner,
                permissions, roleName, status, zoneId, iccid, modelNum, familyId, 1, devFunc, isImport, noAI,
                alexaSupport, alexaStatus, ourSim, notice, timeDiff, enableDST);
    }

    /**
     * Stores a camera, replacing the row of the same uid. bind is 0 while the server does not
     * know the camera yet.
     */
    public long addDevice(String nickName, String uid, String belong, String viewAccount, String viewPassword,
                          int type, int installMode, int hardwarePkg, int owner, String permissions, String roleName,
                          int status, int zoneId, String iccid, int modelNum, int familyId, int bind, int devFunc,
                          boolean isImport, int noAI, int alexaSupport, int alexaStatus, int ourSim, int notice,
                          int timeDiff, int enableDST) {
        Log.d(TAG, "addDevice:" + uid);
        ContentValues values = new ContentValues();
        values.put("dev_uid", uid);
        values.put("dev_nickname", nickName);
        // A null belong is stored as "", so queryDevices mostly reads back a string and not null.
        values.put("belong", belong == null ? "" : belong);
        values.put("view_acc", viewAccount);
        values.put("view_pwd", viewPassword);
        values.put("type", type);
        values.put("install_mode", installMode);
        values.put("hardware_pkg", hardwarePkg);
        values.put("owner", owner);
        values.put("permissions", permissions);
        values.put("role_name", roleName);
        values.put("status", status);
        values.put("zone_id", zoneId);
        values.put("iccid", iccid);
        values.put("model_num", modelNum);
        values.put("family_id", familyId);
        values.put("bind", bind);
        values.put("dev_func", devFunc);
        // Stored as 1 or 0; queryDevices turns only 1 back into true.
        values.put("is_import", isImport ? 1 : 0);
        values.put("no_ai", noAI);
        values.put("alexa_support", alexaSupport);
        values.put("alexa_status", alexaStatus);
        values.put("our_sim", ourSim);
        values.put("notice", notice);
        values.put("time_diff", timeDiff);
        values.put("enable_dst", enableDST);
        // Setting 0 on every add means that adding a hidden camera again makes it listed again.
        values.put("hidden", 0);
        // A replace deletes the old row of this uid and inserts a new one, so columns not put
        // here, such as snapshot, lose their stored value. The row also gets a new, higher _id and
        // moves to the end of getAllDevices.
        return insert(DEVICE, values);
    }

    /**
     * A camera set up again: its name, password, bind state, zone, ICCID and import flag.
     */
    public void updateDevice(String uid, String nickName, String viewPassword, int bind, int zoneId, String iccid,
                             boolean isImport) {
        ContentValues values = new ContentValues();
        values.put("dev_nickname", nickName);
        values.put("view_pwd", viewPassword);
        values.put("bind", bind);
        values.put("zone_id", zoneId);
        values.put("iccid", iccid);
        values.put("is_import", isImport ? 1 : 0);
        // Only an existing row changes; for an unknown uid nothing is written and no row is
        // created.
        update(DEVICE, values, uid);
    }

    /**
     * A relay box from the server's type-1 list: updates its stored row, if any.
     */
    public void updateDevice(String nickName, String uid, String viewPassword, String location, int zoneId,
                             int familyId) {
        ContentValues values = new ContentValues();
        values.put("dev_nickname", nickName);
        values.put("view_pwd", viewPassword);
        values.put("location", location);
        values.put("zone_id", zoneId);
        values.put("family_id", familyId);
        // Works on the box table, so a uid with no stored box row is left unchanged and not added.
        update(BOX, values, uid);
    }

    /**
     * Stores a relay box, replacing the row of the same uid.
     */
    public long saveDevice(String nickName, String uid, String viewPassword, String location, int zoneId,
                           int familyId) {
        ContentValues values = new ContentValues();
        values.put("dev_uid", uid);
        values.put("dev_nickname", nickName);
        values.put("view_pwd", viewPassword);
        values.put("location", location);
        values.put("zone_id", zoneId);
        values.put("family_id", familyId);
        // Replaces the box row of the same uid; the result is the new row id, or -1 when the
        // insert fails.
        return insert(BOX, values);
    }

    /**
     * The camera of this uid, or null (also for a hidden one).
     */
    public DeviceInfo2 getDevice(String uid) {
        // At most one row can match because dev_uid is unique, so the first element is the whole
        // answer.
        List<DeviceInfo2> list = queryDevices("dev_uid = ? AND hidden = 0", new String[]{uid});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The stored cameras in the order they were stored, hidden ones left out.
     */
    public List<DeviceInfo2> getAllDevices() {
        // Sorted by _id inside queryDevices; a replaced camera comes last because its row id is
        // new.
        return queryDevices("hidden = 0", null);
    }

    /**
     * Reads the box table only, so a uid that is stored only as a camera gives null.
     */
    public DeviceInfo2 queryBoxDevice(String uid) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, null);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The getters below read by position, so the order of these columns must match indexes 0
        // to 5.
        Cursor c = db.query(BOX, new String[]{"dev_uid", "dev_nickname", "view_pwd", "location", "zone_id", "family_id"},
                "dev_uid = ?", new String[]{uid}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            DeviceInfo info = new DeviceInfo(c.getString(0), c.getString(1), c.getString(2));
            info.location = c.getString(3);
            info.zoneid = c.getInt(4);
            info.familyId = c.getInt(5);
            // Unlike queryDevices, this passes true for the third DeviceInfo2 argument and does
            // not call setDevFunc.
            return new DeviceInfo2(context, info, true);
        } finally {
            c.close();
            db.close();
            dbHelper.close();
        }
    }

    /**
     * The row id of the camera, 0 when it is not stored.
     */
    public long getDbId(String uid) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, null);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No hidden filter here, so a hidden camera still returns its row id.
        Cursor c = db.query(DEVICE, new String[]{"_id"}, "dev_uid = ?", new String[]{uid}, null, null, null);
        try {
            // AUTOINCREMENT ids start at 1, so 0 can only mean that no row of this uid exists.
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
            db.close();
            dbHelper.close();
        }
    }

    /**
     * The camera's last picture as stored, or null.
     */
    public byte[] getSnapshot(String uid) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, null);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Like getDbId, this also reads hidden cameras; null is returned when there is no row.
        Cursor c = db.query(DEVICE, new String[]{"snapshot"}, "dev_uid = ?", new String[]{uid}, null, null, null);
        try {
            return c.moveToFirst() ? c.getBlob(0) : null;
        } finally {
            c.close();
            db.close();
            dbHelper.close();
        }
    }

    /**
     * Removes the camera or box of this uid.
     */
    public void deleteDevice(String uid) {
        Log.d(TAG, "deleteDevice:" + uid);
        DatabaseHelper dbHelper = new DatabaseHelper(context, null);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The uid is removed from both tables, since the caller may not know which kind of device
        // it is.
        db.delete(DEVICE, "dev_uid = ?", new String[]{uid});
        db.delete(BOX, "dev_uid = ?", new String[]{uid});
        db.close();
        dbHelper.close();
    }

    /**
     * Keeps the row but leaves the camera out of the lists (deleted on the server, its cloud
     * files kept).
     */
    public void hideDevice(String uid) {
        ContentValues values = new ContentValues();
        // Only the flag changes, so the row id, snapshot and other columns survive for getDbId and
        // getSnapshot.
        values.put("hidden", 1);
        update(DEVICE, values, uid);
    }

    public void deleteAll() {
        // Clears the camera table only; stored relay boxes stay until clearDevices is called.
        clear(DEVICE);
    }

    /**
     * Removes every stored relay box.
     */
    public void clearDevices() {
        clear(BOX);
    }

    // every method closes its own database; kept for the callers that close the DAO
    public void close() {
    }

    // replaces the row of the same uid
    private long insert(String table, ContentValues values) {
        // A new helper for each write; both are closed in finally even when the insert throws.
        DatabaseHelper dbHelper = new DatabaseHelper(context, null);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Returns the new row id, or -1 when the insert fails.
            return db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
            dbHelper.close();
        }
    }

    private void update(String table, ContentValues values, String uid) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, null);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns nothing, so callers can't tell whether a row matched.
        db.update(table, values, "dev_uid = ?", new String[]{uid});
        db.close();
        dbHelper.close();
    }

    private void clear(String table) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, null);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where clause deletes every row of the table.
        db.delete(table, null, null);
        db.close();
        dbHelper.close();
    }

    private List<DeviceInfo2> queryDevices(String selection, String[] args) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, null);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // A null column list reads every column; ordering by _id gives the order in which rows
        // were inserted.
        Cursor c = db.query(DEVICE, null, selection, args, null, null, "_id");
        List<DeviceInfo2> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                // Columns are looked up by name, so this stays correct if the schema adds or
                // reorders columns.
                DeviceInfo info = new DeviceInfo(str(c, "dev_uid"), str(c, "dev_nickname"), str(c, "view_pwd"));
                info.DBID = c.getLong(c.getColumnIndex("_id"));
                info.belong = str(c, "belong");
                // Rows stored by addDevice are never null here, but this check also makes NULL
                // values from other writes come out as "".
                if (info.belong == null) {
                    info.belong = "";
                }
                info.viewAccount = str(c, "view_acc");
                info.type = num(c, "type");
                info.installmode = num(c, "install_mode");
                info.hardware_pkg = num(c, "hardware_pkg");
                info.owner = num(c, "owner");
                info.permissions = str(c, "permissions");
                info.roleName = str(c, "role_name");
                info.status = num(c, "status");
                info.zoneid = num(c, "zone_id");
                info.iccid = str(c, "iccid");
                info.modelNum = num(c, "model_num");
                info.familyId = num(c, "family_id");
                info.bind = num(c, "bind");
                info.dev_func = num(c, "dev_func");
                // Any stored value other than 1 reads as false.
                info.isImport = num(c, "is_import") == 1;
                info.noAI = num(c, "no_ai");
                info.alexaSupport = num(c, "alexa_support");
                info.alexaStatus = num(c, "alexa_status");
                info.ourSim = num(c, "our_sim");
                info.notice = num(c, "notice");
                info.timeDiff = num(c, "time_diff");
                info.enableDST = num(c, "enable_dst");
                info.location = str(c, "location");
                // The third DeviceInfo2 argument is false for camera rows, where queryBoxDevice
                // passes true.
                DeviceInfo2 d = new DeviceInfo2(context, info, false);
                // dev_func is set here a second time through setDevFunc, after already being in
                // info.
                d.setDevFunc(info.dev_func);
                list.add(d);
            }
        } finally {
            c.close();
            db.close();
            dbHelper.close();
        }
        return list;
    }

    private static String str(Cursor c, String column) {
        // A name missing from the cursor gives index -1, so these helpers need a column that the
        // query actually returned.
        return c.getString(c.getColumnIndex(column));
    }

    private static int num(Cursor c, String column) {
        return c.getInt(c.getColumnIndex(column));
    }
}
