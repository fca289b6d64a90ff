package cn.sylato.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Keeps the push notification alias (the account's uuid) and tags in preferences, so that
 * they survive a restart and are handed to the push channels.
 */
public class NotificationTagManager {
    private static final String TAG = "NotificationTagManager";
    private static final String PREFS = "notification_tags";
    private static final String KEY_UUID_ALIAS = "UUID_ALIAS";
    private static NotificationTagManager instance;

    private SharedPreferences preferences;

    public static synchronized NotificationTagManager getInstance() {
        if (instance == null) {
            instance = new NotificationTagManager();
        }
        return instance;
    }

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void addUuidAlias(String uuid) {
        Log.d(TAG, "addUuidAlias:" + uuid);
        preferences.edit().putString(KEY_UUID_ALIAS, uuid).apply();
    }

    /**
     * Drops the tag kept for a camera (its uid), once the camera is gone.
     */
    public void removeTag(String tag) {
        Log.d(TAG, "removeTag:" + tag);
        preferences.edit().remove("TAG_" + tag).apply();
    }
}
