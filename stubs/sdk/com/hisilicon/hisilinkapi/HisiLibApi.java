// Stand-in for the HiSilicon HiLink pairing library's HisiLibApi: holds the Wi-Fi details that
// HiLinkSender announces. Dormant, as in the app: UbiaApplication.isSupportHiLinkConfig is off.
package com.hisilicon.hisilinkapi;

import android.util.Log;

public class HisiLibApi {
    private static final String TAG = "HisiLibApi";

    static int security;
    static short port;
    static int mode;
    static int ipAddress;
    static String ssid;
    static String password;
    static String deviceName;

    public static synchronized int setNetworkInfo(int securityType, short socketPort, int onlineMode, int ip,
                                                  String wifiSsid, String wifiPassword, String name) {
        security = securityType;
        port = socketPort;
        mode = onlineMode;
        ipAddress = ip;
        ssid = wifiSsid;
        password = wifiPassword;
        deviceName = name;
        Log.d(TAG, "setNetworkInfo ssid=" + wifiSsid + " port=" + socketPort);
        return 0;
    }
}
