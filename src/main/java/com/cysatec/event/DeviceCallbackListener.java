package com.cysatec.event;

/**
 * IOCTRL replies of a camera, delivered on the main thread through DeviceCallbackManager.
 */
public interface DeviceCallbackListener {
    void IOCtrlResultCallback(int sessionId, int channel, int type, byte[] data, int size);
}
