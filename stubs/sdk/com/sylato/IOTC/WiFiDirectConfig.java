// Stand-in for the camera SDK's WiFiDirectConfig: Wi-Fi provisioning of a new camera. Starting a
// config opens the phone's config socket (UDP on this machine); its source port and address go
// into the QR code or sound data, and a camera that joined the network reports "<uid>:<state>"
// to it (see SetupCamera), which is passed to the registered IRegisterUBIAListeners.
package com.sylato.IOTC;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WiFiDirectConfig {
    private static final String TAG = "WiFiDirectConfig";

    private static final List<IRegisterUBIAListener> listeners = new CopyOnWriteArrayList<>();
    private static DatagramSocket socket;

    public static void registerUBICListener(IRegisterUBIAListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterUBICListener(IRegisterUBIAListener listener) {
        listeners.remove(listener);
    }

    /**
     * Opens the config socket and waits up to timeoutMs for cameras to report. Returns 0, or -1
     * when the socket can't be opened.
     */
    public static synchronized int StartnetConfig(String uid, String ssid, String key, int timeoutMs, int mode) {
        StopConfig();
        final DatagramSocket s;
        try {
            s = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            s.setSoTimeout(500);
        } catch (Exception e) {
            Log.d(TAG, "StartnetConfig failed:" + e.getMessage());
            return -1;
        }
        socket = s;
        Log.d(TAG, "StartnetConfig ssid=" + ssid + " port=" + s.getLocalPort());
        final long end = System.currentTimeMillis() + timeoutMs;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                receive(s, end);
            }
        }, "WiFiDirectConfig");
        t.setDaemon(true);
        t.start();
        return 0;
    }

    public static synchronized int StopConfig() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        return 0;
    }

    /** The config socket's port, 0 while no config runs. */
    public static synchronized short GetSocketSrcPort() {
        return socket == null ? 0 : (short) socket.getLocalPort();
    }

    /** The config socket's IPv4 address, first octet in the high byte; 0 while no config runs. */
    public static synchronized int GetSocketSrcIPAddr() {
        if (socket == null) {
            return 0;
        }
        byte[] a = socket.getLocalAddress().getAddress();
        return ((a[0] & 0xff) << 24) | ((a[1] & 0xff) << 16) | ((a[2] & 0xff) << 8) | (a[3] & 0xff);
    }

    // reads the cameras' reports until the socket closes or the config times out
    private static void receive(DatagramSocket s, long end) {
        byte[] buf = new byte[256];
        while (!s.isClosed() && System.currentTimeMillis() < end) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                s.receive(p);
            } catch (SocketTimeoutException e) {
                continue;
            } catch (Exception e) {
                break;
            }
            String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
            int colon = msg.lastIndexOf(':');
            if (colon <= 0) {
                continue;
            }
            String devUid = msg.substring(0, colon);
            int state;
            try {
                state = Integer.parseInt(msg.substring(colon + 1));
            } catch (NumberFormatException e) {
                continue;
            }
            Log.d(TAG, "camera reported:" + devUid + " state=" + state);
            for (IRegisterUBIAListener l : listeners) {
                l.CallbackNetConfigStatus(0, devUid, state);
            }
        }
        synchronized (WiFiDirectConfig.class) {
            if (socket == s) {
                s.close();
                socket = null;
            }
        }
    }
}
