// Stand-in for the camera that is being added: a new camera in pairing mode. It takes the Wi-Fi
// details the app gives it (the QR code it is shown, or the sound it hears through the voice
// player stand-in), joins the network, reports its uid to the phone's config socket (see
// WiFiDirectConfig) and registers with the cloud using the add token in the data, which makes
// the server's add status change.
package com.sylato.IOTC;

import android.util.Log;

import com.api.HttpApi;
import com.sylato.p4p.VirtualCamera;

import cn.sylato.UbiaApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SetupCamera {
    private static final String TAG = "SetupCamera";

    /** The new camera's uid. */
    public static String uid = "SYLTNEWCAM0000000001";

    /** The camera scans a QR code: the zone is one char, then the whole token follows. */
    public static synchronized boolean scan(String qrText) {
        return join(qrText, false);
    }

    /** The camera hears sound data: zone and the token's first hex digit share one char. */
    public static synchronized boolean hear(String data) {
        return join(data, true);
    }

    private static boolean join(String data, boolean sound) {
        int[] pos = {0};
        String ssid = field(data, pos);
        String key = field(data, pos);
        if (ssid == null || key == null || data.length() < pos[0] + 12) {
            Log.d(TAG, "unreadable config data");
            return false;
        }
        int port = Short.reverseBytes((short) Integer.parseInt(data.substring(pos[0], pos[0] + 4), 16)) & 0xffff;
        int addr = Integer.reverseBytes((int) Long.parseLong(data.substring(pos[0] + 4, pos[0] + 12), 16));
        String rest = data.substring(pos[0] + 12);
        int zone = -1;
        String token = null;
        if (rest.length() > 0) {
            char c = rest.charAt(0);
            if (sound) {
                zone = c >> 4;
                token = Integer.toHexString(c & 0x0f) + rest.substring(1);
            } else {
                zone = (c - 0x30) & 0x0f;
                token = rest.substring(1);
            }
        }
        Log.d(TAG, uid + " joined " + ssid + ", reporting to port " + port);
        // in pairing mode the camera is in factory state: it takes any password until set up
        VirtualCamera.get(uid).setPassword(null);
        report(addr, port);
        if (token != null) {
            register(token, zone);
        }
        return true;
    }

    // a length char ('0' + UTF-8 byte count) and the text
    private static String field(String data, int[] pos) {
        if (pos[0] >= data.length()) {
            return null;
        }
        int len = data.charAt(pos[0]) - 0x30;
        int i = pos[0] + 1;
        int bytes = 0;
        StringBuilder sb = new StringBuilder();
        while (bytes < len && i < data.length()) {
            char c = data.charAt(i++);
            sb.append(c);
            bytes += String.valueOf(c).getBytes(StandardCharsets.UTF_8).length;
        }
        if (bytes != len) {
            return null;
        }
        pos[0] = i;
        return sb.toString();
    }

    // tells the phone's config socket that this camera is on the network
    private static void report(int addr, int port) {
        byte[] msg = (uid + ":0").getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket s = new DatagramSocket()) {
            byte[] ip = {(byte) (addr >> 24), (byte) (addr >> 16), (byte) (addr >> 8), (byte) addr};
            s.send(new DatagramPacket(msg, msg.length, InetAddress.getByAddress(ip), port));
        } catch (Exception e) {
            Log.d(TAG, "report failed:" + e.getMessage());
        }
    }

    // registers with the cloud the app uses, under the add token
    private static void register(String token, int zone) {
        try {
            String cloud = HttpApi.getServerUrl(UbiaApplication.context);
            URL url = new URL(cloud + (cloud.endsWith("/") ? "" : "/") + "api/v3/device/join");
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            String body = "{\"temp_token\":\"" + token + "\",\"device_uid\":\"" + uid + "\",\"zone_id\":" + zone + "}";
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    reply.write(buf, 0, n);
                }
            }
            Log.d(TAG, "cloud join:" + reply.toString("UTF-8"));
        } catch (Exception e) {
            Log.d(TAG, "cloud join failed:" + e.getMessage());
        }
    }
}
