package cn.sylato.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Locale;
import java.util.regex.Pattern;

public class UbiaUtil {
    /** SSID prefix of the access point a camera opens in AP mode. */
    public static final String AP_SSID_PREFIX = "IPCAM-";
    /** The camera AP the phone was last found on by isAPMode. */
    public static String apName = "";

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * @return true when the phone's Wi-Fi is joined to a camera's own access point; apName then
     * holds that network's name
     */
    public static boolean isAPMode(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return false;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return false;
        }
        String ssid = info.getSSID();
        if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 2) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        if (ssid.startsWith(AP_SSID_PREFIX)) {
            apName = ssid;
            return true;
        }
        return false;
    }

    /**
     * Accounts are compared without case and surrounding spaces.
     */
    public static String lowCaseAccount(String account) {
        return account == null ? "" : account.trim().toLowerCase(Locale.ROOT);
    }

    public static boolean validateEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * A login password has 6 to 20 characters without spaces and holds at least one letter and
     * one digit.
     */
    public static boolean validateLoginPassword(String password) {
        return password != null && password.matches("\\S{6,20}")
                && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }

    /**
     * @return the app's versionName, or "" when it has none
     */
    public static String getLocalVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("UbiaUtil", "getLocalVersionName: " + e.getMessage());
            return "";
        }
    }

    /**
     * @return true when the app runs in Chinese
     */
    public static boolean isCN(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return "zh".equals(locale.getLanguage());
    }

    /**
     * The phone's offset from UTC in seconds, daylight saving included.
     */
    public static int getTimeZoneDiffSec() {
        java.util.TimeZone tz = java.util.TimeZone.getDefault();
        return tz.getOffset(System.currentTimeMillis()) / 1000;
    }

    /**
     * @return true while the phone's time zone is on daylight saving time
     */
    public static boolean isDaylightTime() {
        java.util.TimeZone tz = java.util.TimeZone.getDefault();
        return tz.inDaylightTime(new java.util.Date());
    }

    /**
     * Turns the screen of the activity to full brightness (a QR code on screen reads best).
     */
    public static void setMaxScreenBrightness(android.app.Activity activity) {
        android.view.WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        activity.getWindow().setAttributes(lp);
    }
}
