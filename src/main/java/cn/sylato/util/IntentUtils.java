package cn.sylato.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

/**
 * Opens the system pages where the user lets the app start by itself and send notifications.
 */
public class IntentUtils {
    private static final String TAG = "IntentUtils";
    private Context context;

    public IntentUtils(Context context) {
        this.context = context;
    }

    /**
     * The app's details page, where auto start and battery use are allowed.
     */
    public void jumpAutoRunPage() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        start(intent);
    }

    /**
     * The app's notification settings.
     */
    public void jumpPermissionPage() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        start(intent);
    }

    private void start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "no settings page: " + intent.getAction());
        }
    }
}
