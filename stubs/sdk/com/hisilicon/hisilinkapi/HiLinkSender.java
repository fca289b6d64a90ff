// Stand-in for the HiSilicon HiLink pairing library's sender, which announces the Wi-Fi details
// set through HisiLibApi to cameras in pairing mode. Dormant, as in the app (HiLink is off):
// start builds the announcement and stop ends it; nothing is sent.
package com.hisilicon.hisilinkapi;

import android.content.Context;
import android.util.Log;

public class HiLinkSender {
    private static final String TAG = "HiLinkSender";

    private String announcement;

    public HiLinkSender(Context context) {
        Log.d(TAG, "created for " + context.getPackageName());
    }

    public void start() {
        synchronized (HisiLibApi.class) {
            announcement = HisiLibApi.ssid + "\n" + HisiLibApi.security + "\n" + (HisiLibApi.port & 0xffff)
                    + "\n" + HisiLibApi.deviceName;
        }
        Log.d(TAG, "start:" + announcement.length() + " bytes");
    }

    public void stop() {
        announcement = null;
        Log.d(TAG, "stop");
    }
}
