// Stand-in for the camera SDK: the camera (or relay box) at the other end of a P4P session.
// One model answers for every UID: connect and login (password check once the camera has one),
// its firmware version and SIM card, the setup write, the 4G APN, the relay box's doorbell list
// and the firmware upgrade. Tests shape a camera through get(uid); the app only reaches it through
// UBICAPIs.
package com.sylato.p4p;

import com.sylato.IOTC.Packet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VirtualCamera {
    // IOCTRL types: requests from the app and the camera's replies
    public static final int IOTYPE_RELAY_LIST_REQ = 34;
    public static final int IOTYPE_RELAY_LIST_RESP = 35;
    public static final int IOTYPE_RELAY_DEL_REQ = 36;
    public static final int IOTYPE_RELAY_DEL_RESP = 37;
    public static final int IOTYPE_RELAY_ADD_REQ = 38;
    public static final int IOTYPE_RELAY_ADD_RESP = 39;
    public static final int IOTYPE_SETUP_REQ = 42;
    public static final int IOTYPE_SETUP_RESP = 43;
    public static final int IOTYPE_APN_SET_REQ = 44;
    public static final int IOTYPE_ALEXA_BIND_REQ = 50;
    public static final int IOTYPE_ALEXA_BIND_RESP = 51;
    public static final int IOTYPE_UPGRADE_PROGRESS = 4630;
    public static final int IOTYPE_UPGRADE_REQ = 4631;
    public static final int IOTYPE_UPGRADE_START = 4632;

    // connection states reported to the app
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_DISCONNECTED = 6;
    public static final int STATE_WRONG_PASSWORD = 2;
    public static final int STATE_TIMEOUT = -2013;

    public static final int MAX_BELLS = 8;

    private static final Map<String, VirtualCamera> cameras = new HashMap<>();

    public final String uid;
    // null until the camera is set up: it then takes any password
    String password;
    String name;
    boolean online = true;
    int firmware = 1 << 16;
    int upgradeTo;
    boolean upgrading;
    String iccid = "";
    int installMode;
    int lbsCode;
    int zoneId;
    String apn;
    // relay box: bell uid -> the box's state for it
    final Map<String, Integer> bells = new LinkedHashMap<>();

    private VirtualCamera(String uid) {
        this.uid = uid;
    }

    public static synchronized VirtualCamera get(String uid) {
        VirtualCamera c = cameras.get(uid);
        if (c == null) {
            c = new VirtualCamera(uid);
            cameras.put(uid, c);
        }
        return c;
    }

    /** Forgets every camera (a test starts from factory state). */
    public static synchronized void reset() {
        cameras.clear();
    }

    public synchronized VirtualCamera setPassword(String password) {
        this.password = password;
        return this;
    }

    public synchronized String getPassword() {
        return password;
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized VirtualCamera setOnline(boolean online) {
        this.online = online;
        return this;
    }

    /** Version as the server's list gives it, "x.a.b.c"; kept packed as a<<16|b<<8|c. */
    public synchronized VirtualCamera setFirmware(String version) {
        this.firmware = pack(version);
        return this;
    }

    public synchronized int getFirmware() {
        return firmware;
    }

    public synchronized int getZoneId() {
        return zoneId;
    }

    public synchronized String getApn() {
        return apn;
    }

    public synchronized VirtualCamera addBell(String bellUid, int state) {
        bells.put(bellUid, state);
        return this;
    }

    public synchronized List<String> getBells() {
        return new ArrayList<>(bells.keySet());
    }

    /**
     * The camera starts upgrading to this version as soon as the app starts its session (at once
     * if it already has): it reports 4632, then its progress in 4630, then reboots.
     */
    public void upgradeTo(String version) {
        synchronized (this) {
            upgradeTo = pack(version);
        }
        UBICAPIs.upgradeRequested(this);
    }

    static int pack(String version) {
        String[] v = version.split("\\.");
        return Integer.parseInt(v[1]) << 16 | Integer.parseInt(v[2]) << 8 | Integer.parseInt(v[3]);
    }

    synchronized boolean checkPassword(String pwd) {
        return password == null || password.equals(pwd);
    }

    // the reply to a request, or null when the camera sends none
    synchronized byte[] answer(int type, byte[] data) {
        switch (type) {
            case IOTYPE_RELAY_LIST_REQ:
                return bellList();
            case IOTYPE_RELAY_DEL_REQ:
                bells.remove(readString(data, 0, 20));
                return new byte[4];
            case IOTYPE_RELAY_ADD_REQ: {
                String bell = readString(data, 0, 20);
                if (bells.size() >= MAX_BELLS) {
                    return Packet.intToByteArray_Little(-1);
                }
                bells.put(bell, 1);
                return new byte[4];
            }
            case IOTYPE_SETUP_REQ:
                // name[64] password[32] installMode(int) lbs(short) zone(short), then the owner's kuid[32]
                name = readString(data, 0, 64);
                password = readString(data, 64, 32);
                installMode = Packet.byteArrayToInt_Little(data, 96);
                lbsCode = Packet.byteArrayToShort_Little(data, 100);
                zoneId = Packet.byteArrayToShort_Little(data, 102);
                return new byte[4];
            case IOTYPE_APN_SET_REQ:
                // apn[64]
                apn = readString(data, 0, 64);
                return new byte[4];
            case IOTYPE_ALEXA_BIND_REQ:
                return new byte[4];
            default:
                return null;
        }
    }

    static int replyType(int type) {
        return type + 1;
    }

    // count at 4, entries from 8: uid[20], 2 spare bytes, state (short, little-endian)
    private byte[] bellList() {
        byte[] out = new byte[8 + MAX_BELLS * 24];
        int i = 0;
        for (Map.Entry<String, Integer> e : bells.entrySet()) {
            if (i == MAX_BELLS) {
                break;
            }
            byte[] id = e.getKey().getBytes(StandardCharsets.UTF_8);
            System.arraycopy(id, 0, out, 8 + i * 24, Math.min(20, id.length));
            byte[] st = Packet.shortToByteArray_Little((short) (int) e.getValue());
            out[8 + i * 24 + 22] = st[0];
            out[8 + i * 24 + 23] = st[1];
            i++;
        }
        out[4] = (byte) i;
        return out;
    }

    static String readString(byte[] data, int from, int len) {
        int end = from;
        while (end < from + len && end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, from, end - from, StandardCharsets.UTF_8);
    }
}
