/*
 * Runs a service with an ongoing low-importance notification so the process keeps running.
 * startFrontService starts it, and onStartCommand puts it in the foreground on each start.
 */
package com.keeplife;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.sylato.soliom.R;

/**
 * Foreground service that keeps the process alive so that camera alarms arrive while the
 * app is in the background (the "keep live" setting).
 */
public class FrontService extends Service {
    private static final String TAG = "FrontService";
    private static final String CHANNEL_ID = "front_service";
    private static final int NOTIFICATION_ID = 1001;

    public static void startFrontService(Context context) {
        Intent intent = new Intent(context, FrontService.class);
        // From Android 8 on, a start from the background needs startForegroundService, which
        // obliges the service to call startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist only from Android 8 on. Creating a channel whose id already
        // exists is allowed, so repeating this on every start does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.front_service_channel), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.camera_thumbnail)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.front_service_running))
                .setOngoing(true);
        startForeground(NOTIFICATION_ID, builder.build());
        Log.d(TAG, "onStartCommand: running in the foreground");
        // START_STICKY asks the system to restart the service after killing it, with a null
        // intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
