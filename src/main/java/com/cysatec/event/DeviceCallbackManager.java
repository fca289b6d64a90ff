/*
 * Holds a single listener for camera IOCTRL replies and passes each reply to it on the main
 * thread. onIOCtrl can be called from any thread; it posts a Runnable, and that Runnable reads the
 * listener only when it runs. A reply that arrives after unregister, or after another screen
 * registers, therefore goes to whoever is registered at that moment, or to nobody.
 */
package com.cysatec.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Hands the cameras' IOCTRL replies to the screen in front: the one registered last
 * (register(null) clears it). Replies are posted to the main thread.
 */
public class DeviceCallbackManager {
    private static final String TAG = "DeviceCallbackManager";
    private static DeviceCallbackManager instance;
    /**
     * Bound to the main looper, so every listener call runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DeviceCallbackListener listener;

    public static synchronized DeviceCallbackManager getInstance() {
        if (instance == null) {
            instance = new DeviceCallbackManager();
        }
        return instance;
    }

    /**
     * Replaces any earlier listener; only one can be registered at a time.
     */
    public void register(DeviceCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves the field alone when a newer screen has already registered, so an older screen
     * closing late does not cut off the current one.
     */
    public void unregister(DeviceCallbackListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void onIOCtrl(final int sessionId, final int channel, final int type, final byte[] data, final int size) {
        Log.d(TAG, "ioctrl type=" + type + " size=" + size);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Copied once so the null check and the call see the same listener.
                DeviceCallbackListener l = listener;
                if (l != null) {
                    l.IOCtrlResultCallback(sessionId, channel, type, data, size);
                }
            }
        });
    }
}
