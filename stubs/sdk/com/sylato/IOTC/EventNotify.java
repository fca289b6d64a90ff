// Stand-in for the camera SDK's EventNotify: the event-notification (UBIE) module, set up with
// the app's id and push token and given the object that receives its events.
package com.sylato.IOTC;

import android.util.Log;

public class EventNotify {
    private static final String TAG = "EventNotify";

    static int appType;
    static int appId;
    static String token;
    static EventNotify callback;

    public static synchronized int UBIE_Initialize(int type, int id, String deviceToken) {
        appType = type;
        appId = id;
        token = deviceToken;
        Log.d(TAG, "UBIE_Initialize type=" + type + " id=" + id);
        return 0;
    }

    public static synchronized int UBIE_SetCallBack(EventNotify notify) {
        callback = notify;
        return 0;
    }
}
