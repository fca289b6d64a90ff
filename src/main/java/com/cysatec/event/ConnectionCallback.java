package com.cysatec.event;

/**
 * Connection events of a camera, delivered on the main thread through DeviceEventManager.
 */
public interface ConnectionCallback {
    /**
     * The camera accepted the login: data is its firmware version (4 bytes, little-endian),
     * info its SIM card's ICCID ("" when it has none).
     */
    void DeviceLoginCallbackToUiInterface(String uid, byte[] data, String info);

    /**
     * The connection state changed: 3, 4 and 5 are connected (P2P, relay, LAN), 6 disconnected,
     * -2013 connect timeout, -2005 a 4G camera that was not reset, 2 wrong password.
     */
    void DeviceStateCallbackToUiInterface(String uid, int state);
}
