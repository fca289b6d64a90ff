/*
 * Wraps one camera's record and its P4P session. connect and login open the session. The SDK
 * listener's callbacks are posted to the main thread and dropped unless their session id equals
 * the current one, so replies from an earlier session are ignored. IOCTRL requests made before
 * login succeeds are queued in pending, and start is remembered in startPending; onLogin sends
 * both once the camera accepts. The inner classes build payloads for setup, relay boxes and Alexa,
 * and all of them go through sendIOCtrl.
 */
package com.cysatec;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.sylato.bean.BoxBell;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.util.SharedPreferencesMaganger;

import com.cysatec.event.DeviceCallbackManager;
import com.cysatec.event.DeviceEventManager;
import com.sylato.IOTC.Packet;
import com.sylato.p4p.P4PClientListener;
import com.sylato.p4p.UBICAPIs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A camera of the account: its record (info) and its P4P session. Connection events go to
 * DeviceEventManager and IOCTRL replies to DeviceCallbackManager, on the main thread.
 */
public class DeviceInfo2 {
    private static final String TAG = "DeviceInfo2";

    // IOCTRL requests and replies the app uses
    public static final int IOTYPE_RELAY_LIST_REQ = 34;
    public static final int IOTYPE_RELAY_LIST_RESP = 35;
    public static final int IOTYPE_RELAY_DEL_REQ = 36;
    public static final int IOTYPE_RELAY_ADD_REQ = 38;
    public static final int IOTYPE_SETUP_REQ = 42;
    public static final int IOTYPE_SETUP_RESP = 43;
    public static final int IOTYPE_APN_SET_REQ = 44;
    public static final int IOTYPE_APN_SET_RESP = 45;
    public static final int IOTYPE_ALEXA_BIND_REQ = 50;
    public static final int IOTYPE_ALEXA_BIND_RESP = 51;
    /**
     * The upgrade messages use their own numbers, apart from the request/response pairs above.
     */
    public static final int IOTYPE_UPGRADE_PROGRESS = 4630;
    public static final int IOTYPE_UPGRADE_REQ = 4631;
    public static final int IOTYPE_UPGRADE_START = 4632;
    // dev_func bit of a camera with a 4G module
    public static final int DEV_FUNC_4G = 0x01;

    public DeviceInfo info;
    public String uid;
    // true once the camera accepted the login, until the session ends
    public boolean connected;
    // the doorbells of a relay box, as its last IOCTRL 35 listed them
    public List<BoxBell> bells = new ArrayList<>();
    public final Camera camera = new Camera();
    public final Setup setup = new Setup();
    public final BoxEvents events = new BoxEvents();
    public final SubDevices subDevices = new SubDevices();
    public final AlexaManager alexaManager = new AlexaManager();

    private final Context context;
    /**
     * Every SDK callback is re-posted here, so all fields are read and written on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This is -1 while there is no session. closed() resets it, which is what makes late callbacks
     * from an old session fail the session check.
     */
    private int sessionId = -1;
    /**
     * Set by start and cleared by stop or closed. If it is still set when onLogin runs, the live
     * stream starts right after login.
     */
    private boolean startPending;
    // requests made before the login completed, sent once it has
    private final List<Object[]> pending = new ArrayList<>();

    public DeviceInfo2(Context context, String uid, String password) {
        this(context, uid, password, false);
    }

    public DeviceInfo2(Context context, String uid, String password, boolean isBox) {
        this(context, new DeviceInfo(uid, uid, password), isBox);
    }

    public DeviceInfo2(Context context, DeviceInfo info, boolean isBox) {
        this.context = context;
        this.info = info;
        this.uid = info.UID;
    }

    // one camera, whichever object holds it: the registry's and the database's copies are equal
    @Override
    public boolean equals(Object o) {
        // A null uid matches no object. hashCode returns 0 in that case, so equal objects still
        // hash alike.
        return o instanceof DeviceInfo2 && uid != null && uid.equals(((DeviceInfo2) o).uid);
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }

    public void setDevFunc(int devFunc) {
        info.dev_func = devFunc;
        // Only bit 0 decides 4G. For example, 0x05 gives true and 0x04 gives false; the other bits
        // are stored but not read here.
        info.is4GDevice = (devFunc & DEV_FUNC_4G) != 0;
    }

    // the session whose IOCTRL replies the screens receive, -1 when not connected
    public int getSessionId() {
        return sessionId;
    }

    public void connect() {
        // If a session already exists (id >= 0), calling again does not open a second one.
        if (sessionId >= 0) {
            return;
        }
        // lineing marks an attempt in progress. On a failed connect it is cleared at once;
        // otherwise the login or closed() clears it.
        info.lineing = true;
        sessionId = UBICAPIs.p4p_client_connect(uid, info.viewAccount, info.viewPassword, listener);
        Log.d(TAG, "connect:" + uid + " session=" + sessionId);
        // On failure the negative id itself is passed to onStateChanged as the state.
        if (sessionId < 0) {
            info.lineing = false;
            DeviceEventManager.getInstance().onStateChanged(uid, sessionId);
        }
    }

    // the flags (LAN search, 4G) only matter to the real SDK's path choice
    public void connect(boolean lanOnly, boolean is4G) {
        connect();
    }

    public void disconnect() {
        Log.d(TAG, "disconnect:" + uid);
        if (sessionId >= 0) {
            UBICAPIs.p4p_client_disconnect(sessionId);
        }
        // Runs even without a session, so the flags are reset and queued requests are dropped
        // either way.
        closed();
    }

    public void reconnect() {
        disconnect();
        // disconnect first sets sessionId to -1, so this connect opens a new session instead of
        // returning early.
        connect();
    }

    public void login(String account) {
        // The account is stored first so that connect, which reads info.viewAccount, logs in with
        // it.
        info.viewAccount = account;
        if (sessionId < 0) {
            connect();
        } else {
            UBICAPIs.p4p_client_login(sessionId, account, info.viewPassword);
        }
    }

    public void relogin(String account) {
        login(account);
    }

    /**
     * Starts the live session (connecting first when needed).
     */
    public void start() {
        // The flag is set even when connecting, so onLogin can start the stream after the camera
        // accepts.
        startPending = true;
        if (connected) {
            UBICAPIs.p4p_client_start(sessionId);
        } else {
            connect();
        }
    }

    public void stop() {
        startPending = false;
        if (sessionId >= 0) {
            UBICAPIs.p4p_client_stop(sessionId);
        }
    }

    public void release() {
        // The stream is stopped while the session id is still valid; disconnect then resets it to
        // -1.
        stop();
        disconnect();
    }

    public void bindAlexa() {
        // The payload is four zero bytes. The reply (51) is handled in onIOCtrl.
        sendIOCtrl(IOTYPE_ALEXA_BIND_REQ, new byte[4]);
    }

    /**
     * Sends an IOCTRL request; before the login completes it waits, connecting if needed.
     */
    public void sendIOCtrl(int type, byte[] data) {
        // Only a completed login counts. A session that is open but not logged in still queues the
        // request.
        if (connected) {
            UBICAPIs.p4p_client_send_ioctrl(sessionId, type, data, data.length);
        } else {
            // Each entry holds {Integer type, byte[] data}. Entries are sent in the order they
            // were added.
            pending.add(new Object[]{type, data});
            connect();
        }
    }

    private void closed() {
        // The session id is reset first, so callbacks still queued for the old session are
        // discarded.
        sessionId = -1;
        connected = false;
        startPending = false;
        pending.clear();
        info.online = false;
        info.offline = true;
        info.lineing = false;
    }

    private final P4PClientListener listener = new P4PClientListener() {
        @Override
        public void onConnectState(final int session, final String id, final int state) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (session != sessionId) {
                        return;
                    }
                    info.device_connect_state = state;
                    // States 3, 4 and 5 keep the session. Any other state closes it before
                    // listeners are told, so they see getSessionId() == -1.
                    if (state != 3 && state != 4 && state != 5) {
                        closed();
                    }
                    DeviceEventManager.getInstance().onStateChanged(uid, state);
                }
            });
        }

        @Override
        public void onLogin(final int session, final String id, final int result, final byte[] data, final String iccid) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A non-zero result leaves connected false and pending untouched, and no start
                    // is sent.
                    if (session != sessionId || result != 0) {
                        return;
                    }
                    connected = true;
                    info.online = true;
                    info.offline = false;
                    info.lineing = false;
                    // The first four bytes of the login data, little-endian, give the firmware.
                    // For example, version 1.2.3 packed as 1<<16|2<<8|3 is 66051.
                    info.fwVer = Packet.byteArrayToInt_Little(data, 0);
                    camera.firmware = info.fwVer;
                    // the version the firmware prompt compares the server's newest with
                    if (context != null) {
                        SharedPreferencesMaganger.setDeviceFwVer(context, uid, info.fwVer);
                    }
                    if (iccid != null && iccid.length() > 0) {
                        info.iccid = iccid;
                    }
                    DeviceEventManager.getInstance().onLogin(uid, data, iccid);
                    // Requests queued before the login are sent in order, and only then is the
                    // stream started.
                    for (Object[] p : pending) {
                        byte[] d = (byte[]) p[1];
                        UBICAPIs.p4p_client_send_ioctrl(sessionId, (Integer) p[0], d, d.length);
                    }
                    pending.clear();
                    if (startPending) {
                        UBICAPIs.p4p_client_start(sessionId);
                    }
                }
            });
        }

        @Override
        public void onIOCtrl(final int session, final int channel, final int type, final byte[] data, final int size) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (session != sessionId) {
                        return;
                    }
                    // A bind reply whose first little-endian int is 0 marks Alexa as bound. The
                    // reply is still forwarded to the callback manager like any other.
                    if (type == IOTYPE_ALEXA_BIND_RESP && Packet.byteArrayToInt_Little(data, 0) == 0) {
                        info.alexaStatus = 1;
                    }
                    DeviceCallbackManager.getInstance().onIOCtrl(session, channel, type, data, size);
                }
            });
        }
    };

    private static byte[] uidBytes(String uid) {
        // The output is a fixed 20-byte field. For example, "AB12" fills bytes 0 to 3 and leaves
        // 16 zeros; longer UTF-8 text is cut at 20 bytes.
        byte[] out = new byte[20];
        byte[] b = uid.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, out, 0, Math.min(b.length, out.length));
        return out;
    }

    private static void putString(byte[] out, int from, int len, String s) {
        if (s != null) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            // At most len-1 bytes are copied, so the field's last byte stays zero. For example, 70
            // bytes of name in the 64-byte field keep 63 bytes. A null string leaves the field all
            // zeros.
            System.arraycopy(b, 0, out, from, Math.min(b.length, len - 1));
        }
    }

    /**
     * The session as the live and upgrade screens follow it.
     */
    public class Camera {
        public int updateProgress;
        public boolean updateDone;
        // packed a<<16|b<<8|c, as the camera reported at login
        public int firmware;

        public void setConnected(boolean c) {
            // This writes the outer connected flag, which changes whether sendIOCtrl sends at once
            // or queues.
            connected = c;
        }
    }

    /**
     * The setup write of a new camera (IOCTRL 42, answered by 43) and its 4G APN (44, answered by 45).
     */
    public class Setup {
        public void configure(String name, String password, int installMode, short lbsCode, short zoneId, String kuid) {
            // Layout of the 136 bytes: name at 0 to 63, password at 64 to 95, installMode as a
            // little-endian int at 96, lbsCode at 100, zoneId at 102, kuid at 104 to 135.
            byte[] d = new byte[136];
            putString(d, 0, 64, name);
            putString(d, 64, 32, password);
            System.arraycopy(Packet.intToByteArray_Little(installMode), 0, d, 96, 4);
            System.arraycopy(Packet.shortToByteArray_Little(lbsCode), 0, d, 100, 2);
            System.arraycopy(Packet.shortToByteArray_Little(zoneId), 0, d, 102, 2);
            putString(d, 104, 32, kuid);
            // The nickname is set locally before the camera answers.
            info.nickName = name;
            sendIOCtrl(IOTYPE_SETUP_REQ, d);
        }

        public void apn(String apn) {
            // The APN has 63 usable bytes; the 64th stays zero.
            byte[] d = new byte[64];
            putString(d, 0, 64, apn);
            sendIOCtrl(IOTYPE_APN_SET_REQ, d);
        }
    }

    /**
     * A relay box's doorbell requests; the box answers each with its list (IOCTRL 35) on refresh.
     */
    public class BoxEvents {
        public void refresh() {
            sendIOCtrl(IOTYPE_RELAY_LIST_REQ, new byte[4]);
        }

        public void removeBell(String bellUid) {
            if (bellUid != null) {
                sendIOCtrl(IOTYPE_RELAY_DEL_REQ, uidBytes(bellUid));
            }
        }

        public void addBell(String bellUid) {
            sendIOCtrl(IOTYPE_RELAY_ADD_REQ, uidBytes(bellUid));
        }
    }

    /**
     * The cameras attached to a relay box.
     */
    public class SubDevices {
        public void removeDevice(String bellUid) {
            // The delete is sent, and the local entries are removed at once without waiting for
            // the box's list. A null uid sends nothing and removes nothing.
            events.removeBell(bellUid);
            Iterator<BoxBell> it = bells.iterator();
            while (it.hasNext()) {
                BoxBell b = it.next();
                if (bellUid != null && bellUid.equals(b.bellUid)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * The camera's Alexa service: bound while its paid period runs.
     */
    public class AlexaManager {
        public String alexaId;
        public long timestampEnd;

        public void update(String alexaId, long timestampEnd) {
            this.alexaId = alexaId;
            this.timestampEnd = timestampEnd;
            // timestampEnd is read as seconds and compared with the clock in milliseconds. An end
            // of 0 or any past time gives 0.
            info.alexaStatus = timestampEnd * 1000L > System.currentTimeMillis() ? 1 : 0;
        }
    }
}
