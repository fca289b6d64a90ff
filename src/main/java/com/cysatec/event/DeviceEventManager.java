package com.cysatec.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Hands the cameras' connection events to the screen in front: the one registered last
 * (register(null) clears it). Events are posted to the main thread.
 */
public class DeviceEventManager {
    private static final String TAG = "DeviceEventManager";
    private static DeviceEventManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConnectionCallback callback;

    public static synchronized DeviceEventManager getInstance() {
        if (instance == null) {
            instance = new DeviceEventManager();
        }
        return instance;
    }

    public void register(ConnectionCallback callback) {
        this.callback = callback;
    }

    /**
     * Removes the callback if it is still the registered one.
     */
    public void unregister(ConnectionCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    public void onStateChanged(final String uid, final int state) {
        Log.d(TAG, "state " + uid + ":" + state);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ConnectionCallback c = callback;
                if (c != null) {
                    c.DeviceStateCallbackToUiInterface(uid, state);
                }
            }
        });
    }

    public void onLogin(final String uid, final byte[] data, final String info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ConnectionCallback c = callback;
                if (c != null) {
                    c.DeviceLoginCallbackToUiInterface(uid, data, info);
                }
            }
        });
    }
}
