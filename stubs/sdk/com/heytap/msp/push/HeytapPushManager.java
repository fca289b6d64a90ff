// Stand-in for the Heytap (OPPO) push SDK's HeytapPushManager: push is supported where the
// phone's Heytap push service is installed; registering makes a register id on this machine,
// keeps it and hands it to the callback on the main thread.
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    private static final String TAG = "HeytapPushManager";
    private static final String PREFS = "com.heytap.msp.push";
    private static final String KEY_REGISTER_ID = "register_id";
    // packages of the phone's push service
    private static final String[] SERVICE_PACKAGES = {"com.heytap.mcs", "com.coloros.mcs"};

    private static Context appContext;
    private static boolean needLog;

    public static void init(Context context, boolean needLog) {
        appContext = context.getApplicationContext();
        HeytapPushManager.needLog = needLog;
    }

    public static boolean isSupportPush() {
        if (appContext == null) {
            return false;
        }
        PackageManager pm = appContext.getPackageManager();
        for (String pkg : SERVICE_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not on this phone
            }
        }
        return false;
    }

    public static void register(Context context, String appKey, String appSecret,
                                final ICallBackResultService callback) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTER_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTER_ID, id).apply();
        }
        if (needLog) {
            Log.d(TAG, "register:" + id);
        }
        final String registerID = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onRegister(0, registerID);
                }
            }
        });
    }
}
