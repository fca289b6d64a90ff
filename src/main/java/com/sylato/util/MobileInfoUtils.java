package com.sylato.util;

import android.os.Build;

/**
 * Facts about the phone the app runs on.
 */
public class MobileInfoUtils {

    // The phone's maker, as the system reports it (e.g. "samsung", "Xiaomi").
    public static String getMobileType() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }
}
