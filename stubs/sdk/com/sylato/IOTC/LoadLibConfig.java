// Stand-in for the camera SDK's LoadLibConfig, which loads the SDK's native libraries once per
// process. The stand-in SDK is plain Java, so there is nothing to load.
package com.sylato.IOTC;

import android.util.Log;

public class LoadLibConfig {
    private static final String TAG = "LoadLibConfig";
    private static LoadLibConfig instance;

    private LoadLibConfig() {
        Log.d(TAG, "camera SDK stand-in: no native library to load");
    }

    public static synchronized LoadLibConfig getInstance() {
        if (instance == null) {
            instance = new LoadLibConfig();
        }
        return instance;
    }
}
