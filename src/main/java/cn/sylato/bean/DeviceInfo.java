package cn.sylato.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A camera's record: what the server's device list and the local database hold about it, and
 * the connection state that the camera reports.
 */
public class DeviceInfo implements Serializable {
    // row id in the device table, 0 until read from the database
    public long DBID;
    public String UID;
    public String UUID;
    public String nickName;
    public String viewAccount = "admin";
    public String viewPassword;
    // country code of the camera's location
    public String location;
    // uid of the relay box the camera is attached to, "" when none
    public String belong = "";
    public String permissions;
    public String roleName;
    public String iccid;
    // 1 when the account owns the camera, 0 when it is shared with it
    public int owner;
    // server state: 1 and 2 are online
    public int status;
    public int zoneid;
    public int familyId;
    public int modelNum;
    public int dev_func;
    public int ourSim;
    public int notice;
    public int timeDiff;
    public int enableDST;
    public int noAI;
    public int alexaStatus;
    public int alexaSupport;
    // 0 while the server does not know the camera yet
    public int bind = 1;
    public boolean isImport;
    public boolean is4GDevice;
    public int type;
    public int installmode = -1;
    public int hardware_pkg;
    public int connect_count;

    // firmware: lastFwVer is the newest version the server offers, packed as in the list
    public int lastFwVer;
    public int fwVer;
    public String firmwareVersion;
    public int firmwareVersionPrefix;

    // connection state reported by the camera
    public String Status;
    public int device_connect_state;
    public boolean online;
    public boolean offline = true;
    public boolean lineing;
    public boolean isPublic;

    public transient Bitmap snapshot;

    public DeviceInfo() {
    }

    public DeviceInfo(String uid, String nickName, String viewPassword) {
        this.UID = uid;
        this.UUID = uid;
        this.nickName = nickName;
        this.viewPassword = viewPassword;
    }

    public void setDBID(long dbId) {
        this.DBID = dbId;
    }
}
