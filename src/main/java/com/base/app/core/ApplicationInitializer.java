/*
 * Keeps the process's Application and counts its started activities through lifecycle callbacks
 * registered once per Application object. The count is logged as "foreground" when it leaves zero
 * and as "background" when it returns to zero.
 */
package com.base.app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Process start-up for the base layer: keeps the Application and follows its activities to
 * log when the app goes to the foreground or the background.
 */
public class ApplicationInitializer {
    private static final String TAG = "ApplicationInitializer";
    private static Application application;
    private static int startedActivities;

    public static synchronized void init(Application app) {
        // Calling again with the same Application does nothing, so the callbacks are not
        // registered twice.
        if (application == app) {
            return;
        }
        application = app;
        // The count restarts at zero for a new Application so the first onActivityStarted logs
        // foreground.
        startedActivities = 0;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment compares the old value, so only the start that takes the count
                // from 0 to 1 logs.
                if (startedActivities++ == 0) {
                    Log.d(TAG, "foreground: " + activity.getClass().getSimpleName());
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement compares the new value, so only the stop that takes the count from
                // 1 to 0 logs.
                if (--startedActivities == 0) {
                    Log.d(TAG, "background: " + activity.getClass().getSimpleName());
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        Log.d(TAG, "init " + app.getPackageName());
    }
}
