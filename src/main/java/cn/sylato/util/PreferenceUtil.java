/*
 * Holds one lazily created instance around the SharedPreferences file "preference". init must run
 * before any get, put or remove, because each of them reads the preferences field, which stays
 * null until then. Writes use apply, so they return at once and reach disk later.
 */
package cn.sylato.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide preferences, opened once by UbiaApplication through init.
 */
public class PreferenceUtil {
    private static final String NAME = "preference";
    private static PreferenceUtil instance;
    private SharedPreferences preferences;

    private PreferenceUtil() {
    }

    public static synchronized PreferenceUtil getInstance() {
        if (instance == null) {
            instance = new PreferenceUtil();
        }
        return instance;
    }

    public void init(Context context) {
        // A second call replaces the handle with one opened from the new context.
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // Null when the key was never saved.
        return preferences.getString(key, null);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
