package cn.sylato.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.sylato.oss.OssService;

/**
 * Messages for the user (Toasts) and the app's key/value config, kept in the
 * SharedPreferences file "config".
 */
public class ActivityHelper {
    private static final String CONFIG = "config";
    private Context context;

    public ActivityHelper(Context context) {
        this.context = context;
    }

    public void showMessage(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * @return the stored value, or null when the key was never saved
     */
    public String getConfig(String key) {
        return getPreferences().getString(key, null);
    }

    public void saveConfig(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public void saveConfig(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanConfig(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public OssService initOSS(String endpoint, String bucket) {
        return new OssService(context, endpoint, bucket);
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
    }
}
