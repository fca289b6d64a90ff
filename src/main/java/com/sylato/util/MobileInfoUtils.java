package com.sylato.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * Facts about the phone the app runs on.
 */
public class MobileInfoUtils {

    // The phone's maker, as the system reports it (e.g. "samsung", "Xiaomi").
    public static String getMobileType() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    // Opens the system page of the app's notifications.
    public static void jumpNotifications(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
