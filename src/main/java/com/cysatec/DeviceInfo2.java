package com.cysatec;

import android.util.Log;

import cn.sylato.bean.DeviceInfo;

/**
 * A camera of the account: its record and its connection.
 */
public class DeviceInfo2 {
    private static final String TAG = "DeviceInfo2";

    public DeviceInfo info;

    public void disconnect() {
        // no connection is opened yet; later issues close the camera session here
        Log.d(TAG, "disconnect:" + (info == null ? null : info.UID));
    }
}
