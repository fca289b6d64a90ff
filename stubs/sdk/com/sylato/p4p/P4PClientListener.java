// Stand-in for the camera SDK: the receiver of one client session's events (connection state,
// login result, IOCTRL replies). The stand-in calls it from its own network thread.
package com.sylato.p4p;

public interface P4PClientListener {
    void onConnectState(int session, String uid, int state);

    // result 0: logged in; data is the firmware version (4 bytes, little-endian), iccid the SIM's
    void onLogin(int session, String uid, int result, byte[] data, String iccid);

    void onIOCtrl(int session, int channel, int type, byte[] data, int size);
}
