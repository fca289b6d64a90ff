// Stand-in for the camera SDK's UBICAPIs: the P4P connection manager, set up with its session
// limit and given the object that receives its connection events. Its client sessions reach
// the stand-in camera (VirtualCamera) over a simulated network: replies come on the stand-in's
// own thread, a few milliseconds later, as the SDK's do.
package com.sylato.p4p;

import android.util.Log;

import com.sylato.IOTC.Packet;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UBICAPIs {
    private static final String TAG = "UBICAPIs";
    static final long LATENCY_MS = 20;
    static final long TIMEOUT_MS = 200;
    static final int ERR_INVALID_SESSION = -1;
    static final int ERR_TOO_MANY_SESSIONS = -2;

    static int maxSessions;
    static short udpPort;
    static UBICAPIs callback;

    private static final ScheduledExecutorService net = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "p4p-net");
        t.setDaemon(true);
        return t;
    });

    private static final class Session {
        final int id;
        final VirtualCamera camera;
        final P4PClientListener listener;
        boolean loggedIn;
        boolean started;

        Session(int id, VirtualCamera camera, P4PClientListener listener) {
            this.id = id;
            this.camera = camera;
            this.listener = listener;
        }
    }

    private static final Map<Integer, Session> sessions = new HashMap<>();
    private static int nextSession = 1;

    public static synchronized int p4p_mgmt_init(int maxSession, short port, String server, int flags, String license) {
        maxSessions = maxSession;
        udpPort = port;
        Log.d(TAG, "p4p_mgmt_init maxSession=" + maxSession + " port=" + port);
        return 0;
    }

    public static synchronized int p4p_client_set_callback(UBICAPIs client) {
        callback = client;
        return 0;
    }

    /**
     * Connects to the camera and logs in. Returns the session id; the listener then gets the
     * login result and state 3, state 2 for a wrong password, or -2013 when the camera is
     * unreachable.
     */
    public static synchronized int p4p_client_connect(String uid, String account, String password, P4PClientListener listener) {
        if (maxSessions > 0 && sessions.size() >= maxSessions) {
            return ERR_TOO_MANY_SESSIONS;
        }
        final Session s = new Session(nextSession++, VirtualCamera.get(uid), listener);
        sessions.put(s.id, s);
        Log.d(TAG, "connect " + uid + " session=" + s.id);
        boolean online;
        synchronized (s.camera) {
            online = s.camera.online;
        }
        if (!online) {
            net.schedule(() -> {
                if (close(s.id)) {
                    s.listener.onConnectState(s.id, s.camera.uid, VirtualCamera.STATE_TIMEOUT);
                }
            }, TIMEOUT_MS, TimeUnit.MILLISECONDS);
            return s.id;
        }
        net.schedule(() -> login(s, password), LATENCY_MS, TimeUnit.MILLISECONDS);
        return s.id;
    }

    /** Logs in again on an open session with the account's password. */
    public static int p4p_client_login(int session, String account, String password) {
        final Session s = find(session);
        if (s == null) {
            return ERR_INVALID_SESSION;
        }
        net.schedule(() -> login(s, password), LATENCY_MS, TimeUnit.MILLISECONDS);
        return 0;
    }

    /** Starts the session's AV channel; a camera with an upgrade pending begins it now. */
    public static int p4p_client_start(int session) {
        final Session s = find(session);
        if (s == null) {
            return ERR_INVALID_SESSION;
        }
        synchronized (UBICAPIs.class) {
            s.started = true;
        }
        net.schedule(() -> runUpgrade(s), LATENCY_MS, TimeUnit.MILLISECONDS);
        return 0;
    }

    public static int p4p_client_stop(int session) {
        Session s = find(session);
        if (s == null) {
            return ERR_INVALID_SESSION;
        }
        synchronized (UBICAPIs.class) {
            s.started = false;
        }
        return 0;
    }

    public static int p4p_client_send_ioctrl(int session, final int type, final byte[] data, int size) {
        final Session s = find(session);
        if (s == null || !s.loggedIn) {
            return ERR_INVALID_SESSION;
        }
        final byte[] payload = new byte[Math.max(size, 0)];
        System.arraycopy(data, 0, payload, 0, Math.min(size, data.length));
        net.schedule(() -> {
            if (find(s.id) == null) {
                return;
            }
            if (type == VirtualCamera.IOTYPE_UPGRADE_REQ) {
                // the request carries the version to upgrade to (packed, little-endian)
                synchronized (s.camera) {
                    s.camera.upgradeTo = Packet.byteArrayToInt_Little(payload, 0);
                }
                upgradeRequested(s.camera);
                return;
            }
            byte[] reply = s.camera.answer(type, payload);
            if (reply != null) {
                s.listener.onIOCtrl(s.id, 0, VirtualCamera.replyType(type), reply, reply.length);
            }
        }, LATENCY_MS, TimeUnit.MILLISECONDS);
        return 0;
    }

    public static int p4p_client_disconnect(int session) {
        return close(session) ? 0 : ERR_INVALID_SESSION;
    }

    // a test or the app asked the camera to upgrade: the started sessions see it at once
    static void upgradeRequested(VirtualCamera camera) {
        for (final Session s : snapshot()) {
            if (s.camera == camera && s.started) {
                net.schedule(() -> runUpgrade(s), LATENCY_MS, TimeUnit.MILLISECONDS);
                return;
            }
        }
    }

    private static void login(Session s, String password) {
        if (find(s.id) == null) {
            return;
        }
        if (!s.camera.checkPassword(password)) {
            close(s.id);
            s.listener.onConnectState(s.id, s.camera.uid, VirtualCamera.STATE_WRONG_PASSWORD);
            return;
        }
        int fw;
        String iccid;
        synchronized (s.camera) {
            fw = s.camera.firmware;
            iccid = s.camera.iccid;
        }
        synchronized (UBICAPIs.class) {
            s.loggedIn = true;
        }
        s.listener.onLogin(s.id, s.camera.uid, 0, Packet.intToByteArray_Little(fw), iccid);
        s.listener.onConnectState(s.id, s.camera.uid, VirtualCamera.STATE_CONNECTED);
    }

    // 4632, progress 10/40/70/100 in 4630, then the camera reboots on the new firmware
    private static void runUpgrade(Session s) {
        VirtualCamera c = s.camera;
        synchronized (c) {
            if (c.upgradeTo == 0 || c.upgrading) {
                return;
            }
            c.upgrading = true;
        }
        s.listener.onIOCtrl(s.id, 0, VirtualCamera.IOTYPE_UPGRADE_START, new byte[4], 4);
        for (int p = 10; p <= 100; p += 30) {
            final int progress = p;
            net.schedule(() -> {
                byte[] d = new byte[8];
                System.arraycopy(Packet.intToByteArray_Little(progress), 0, d, 4, 4);
                s.listener.onIOCtrl(s.id, 0, VirtualCamera.IOTYPE_UPGRADE_PROGRESS, d, d.length);
            }, LATENCY_MS * (p / 30 + 1), TimeUnit.MILLISECONDS);
        }
        net.schedule(() -> {
            synchronized (c) {
                c.firmware = c.upgradeTo;
                c.upgradeTo = 0;
                c.upgrading = false;
            }
            // the reboot drops every session of the camera
            for (Session o : snapshot()) {
                if (o.camera == c && close(o.id)) {
                    o.listener.onConnectState(o.id, c.uid, VirtualCamera.STATE_DISCONNECTED);
                }
            }
        }, LATENCY_MS * 6, TimeUnit.MILLISECONDS);
    }

    private static synchronized Session find(int session) {
        return sessions.get(session);
    }

    private static synchronized boolean close(int session) {
        return sessions.remove(session) != null;
    }

    private static synchronized Session[] snapshot() {
        return sessions.values().toArray(new Session[0]);
    }
}
