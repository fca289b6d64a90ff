// Stand-in for the camera SDK's UBICAPIs: the P4P connection manager, set up with its session
// limit and given the object that receives its connection events.
package com.sylato.p4p;

import android.util.Log;

public class UBICAPIs {
    private static final String TAG = "UBICAPIs";

    static int maxSessions;
    static short udpPort;
    static UBICAPIs callback;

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
}
