// Stand-in for the Xiaomi push SDK's MiPushClient: registering makes a reg id on this machine
// for the app id and keeps it.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class MiPushClient {
    private static final String TAG = "MiPushClient";
    private static final String PREFS = "com.xiaomi.mipush.sdk";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_REG_ID = "reg_id";

    public static void registerPush(Context context, String appID, String appKey) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString(KEY_REG_ID, null);
        // a new app id gets a new reg id
        if (regId == null || !String.valueOf(appID).equals(prefs.getString(KEY_APP_ID, null))) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_APP_ID, String.valueOf(appID)).putString(KEY_REG_ID, regId).apply();
        }
        Log.d(TAG, "registerPush:" + regId);
    }
}
