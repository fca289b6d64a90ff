// Stand-in for Huawei Mobile Services' HmsMessaging (hms push): keeps the auto-init setting.
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {
    private static final String PREFS = "com.huawei.hms.push";
    private static final String KEY_AUTO_INIT = "auto_init";

    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    /**
     * Stores the flag only; HMS also requests a token once enabled.
     */
    public void setAutoInitEnabled(boolean enable) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_AUTO_INIT, enable).apply();
    }
}
