/*
 * Forwards payment results to one listener held by a lazily created singleton; register replaces
 * any earlier listener, and each callback is dropped while none is set.
 */
package com.cysatec.event;

import android.util.Log;

/**
 * Hands payment results to the pay screen registered last (register(null) clears it).
 */
public class PayCallbackManager {
    private static final String TAG = "PayCallbackManager";
    private static PayCallbackManager instance;
    private PayCallbackListener listener;

    /**
     * Synchronized so that two threads asking at the same moment cannot build two instances and
     * split the listener between them.
     */
    public static synchronized PayCallbackManager getInstance() {
        if (instance == null) {
            instance = new PayCallbackManager();
        }
        return instance;
    }

    public void register(PayCallbackListener listener) {
        this.listener = listener;
    }

    public void payResultCallback(int status) {
        Log.d(TAG, "payResult status=" + status);
        if (listener != null) {
            listener.payResultCallback(status);
        }
    }

    public void payCompleteCallback() {
        if (listener != null) {
            listener.payCompleteCallback();
        }
    }
}
