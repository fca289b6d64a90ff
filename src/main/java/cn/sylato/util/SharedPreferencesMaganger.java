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

    /**
     * Stores the account's email-notice authorization as the login reply gives it.
     */
    public static void setUserAuth(Context context, String account, int auth) {
        getPreferences(context).edit().putInt("USER_AUTH_" + account, auth).apply();
    }

    // the cached email verification of the account (1 verified), 0 when not known
    public static int getUserAuth(Context context, String account) {
        return getPreferences(context).getInt("USER_AUTH_" + account, 0);
    }

    // the support desk's token (ContactActivity fetches it)
    public static String getSobotToken(Context context) {
        return getPreferences(context).getString("SOBOT_TOKEN", null);
    }

    public static void setSobotToken(Context context, String token) {
        getPreferences(context).edit().putString("SOBOT_TOKEN", token).apply();
    }

    // the support ticket titles last fetched, joined "A,B,"
    public static String getTicketTitle(Context context) {
        return getPreferences(context).getString("TICKET_TITLE", null);
    }

    public static void setTicketTitle(Context context, String titles) {
        getPreferences(context).edit().putString("TICKET_TITLE", titles).apply();
    }

    // permission sets a share role sends (comma lists of the server's permission keys)
    public static String getAdminPermission(Context context) {
        return getPreferences(context).getString("PERMISSION_ADMIN", "live,playback,alarm,talk,setting");
    }

    public static void setAdminPermission(Context context, String permissions) {
        getPreferences(context).edit().putString("PERMISSION_ADMIN", permissions).apply();
    }

    public static String getUserPermission(Context context) {
        return getPreferences(context).getString("PERMISSION_USER", "live,playback,alarm,talk");
    }

    public static void setUserPermission(Context context, String permissions) {
        getPreferences(context).edit().putString("PERMISSION_USER", permissions).apply();
    }

    public static String getGuestPermission(Context context) {
        return getPreferences(context).getString("PERMISSION_GUEST", "live");
    }

    public static void setGuestPermission(Context context, String permissions) {
        getPreferences(context).edit().putString("PERMISSION_GUEST", permissions).apply();
    }

    public static String getCustomPermission(Context context) {
        return getPreferences(context).getString("PERMISSION_CUSTOM", "live");
    }

    public static void setCustomPermission(Context context, String permissions) {
        getPreferences(context).edit().putString("PERMISSION_CUSTOM", permissions).apply();
    }

    // firmware: the version each model's newest firmware has on the server ("x.a.b.c"), the
    // version a camera reported at login (packed a<<16|b<<8|c), and whether it was offered
    public static String getFwVer(Context context, String modelNum) {
        return getPreferences(context).getString("FW_VER_" + modelNum, null);
    }

    public static void setFwVer(Context context, String modelNum, String version) {
        getPreferences(context).edit().putString("FW_VER_" + modelNum, version).apply();
    }

    public static int getDeviceFwVer(Context context, String uid) {
        return getPreferences(context).getInt("DEVICE_FW_VER_" + uid, 0);
    }

    public static void setDeviceFwVer(Context context, String uid, int version) {
        getPreferences(context).edit().putInt("DEVICE_FW_VER_" + uid, version).apply();
    }

    // 1 once the update of this version was offered
    public static int getFwDialogFlag(Context context, String version) {
        return getPreferences(context).getInt("FW_DIALOG_" + version, 0);
    }

    public static void setFwDialogFlag(Context context, String version, int flag) {
        getPreferences(context).edit().putInt("FW_DIALOG_" + version, flag).apply();
    }

    // 1 while the camera's settings show a red dot for a newer firmware, -1 otherwise
    public static void setFwRedFlag(Context context, String uid, int flag) {
        getPreferences(context).edit().putInt("FW_RED_" + uid, flag).apply();
    }

    // push alerts of a camera: 1 on, 0 off
    public static int getPushState(Context context, String uid) {
        return getPreferences(context).getInt("PUSH_STATE_" + uid, 0);
    }

    public static void setPushState(Context context, String uid, int state) {
        getPreferences(context).edit().putInt("PUSH_STATE_" + uid, state).apply();
    }

    // the account tab's badge (a pending share invitation)
    public static void setBadge(Context context, String account, boolean show) {
        getPreferences(context).edit().putBoolean("BADGE_" + account, show).apply();
    }

    // the guide overlays: each is shown once
    public static boolean isNeedGuile(Context context, String guide) {
        return !getPreferences(context).getBoolean("GUIDED_" + guide, false);
    }

    public static void setGuilded(Context context, String guide) {
        getPreferences(context).edit().putBoolean("GUIDED_" + guide, true).apply();
    }

    // the guide overlay is shown again next time
    public static void clearGuilded(Context context, String guide) {
        getPreferences(context).edit().remove("GUIDED_" + guide).apply();
    }
}
