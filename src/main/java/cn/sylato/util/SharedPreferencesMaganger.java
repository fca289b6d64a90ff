package cn.sylato.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push tokens and per-account flags, kept in the SharedPreferences file "settings".
 */
public class SharedPreferencesMaganger {
    private static final String NAME = "settings";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean isKeepLive(Context context) {
        return getPreferences(context).getBoolean("KEEP_LIVE", false);
    }

    public static void setKeepLive(Context context, boolean keepLive) {
        getPreferences(context).edit().putBoolean("KEEP_LIVE", keepLive).apply();
    }

    /**
     * @return the push device token, or null when none was stored
     */
    public static String getDeviceToken(Context context) {
        return getPreferences(context).getString("DEVICE_TOKEN", null);
    }

    public static void setDeviceToken(Context context, String token) {
        getPreferences(context).edit().putString("DEVICE_TOKEN", token).apply();
    }

    public static String getHwDeviceToken(Context context) {
        return getPreferences(context).getString("HW_DEVICE_TOKEN", null);
    }

    public static void setHwDeviceToken(Context context, String token) {
        getPreferences(context).edit().putString("HW_DEVICE_TOKEN", token).apply();
    }

    public static void setUpdatePushToken(Context context, boolean update) {
        getPreferences(context).edit().putBoolean("UPDATE_PUSH_TOKEN", update).apply();
    }

    /**
     * @param key the push channel, e.g. "PUSH_REGID_XIAOMI" or "PUSH_REGID_JI"
     * @return the registration id of that channel, or null
     */
    public static String getPushRegid(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void setPushRegid(Context context, String key, String regid) {
        getPreferences(context).edit().putString(key, regid).apply();
    }

    /**
     * Stores the account's email-notice authorization as the login reply gives it.
     */
    public static void setUserAuth(Context context, String account, int auth) {
        getPreferences(context).edit().putInt("USER_AUTH_" + account, auth).apply();
    }
}
