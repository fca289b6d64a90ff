package com.cysatec.event;

/**
 * Results of a service payment, delivered through PayCallbackManager.
 */
public interface PayCallbackListener {
    // 0 paid, -1 failed
    void payResultCallback(int status);

    // the result screen was closed
    void payCompleteCallback();
}
