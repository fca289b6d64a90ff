// Stand-in for Huawei AppGallery Connect's AGConnectServicesConfig (agconnect-core): reads a
// value by its "a/b" path from the app's assets/agconnect-services.json; null when absent.
package com.huawei.agconnect.config;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads assets/agconnect-services.json once when built and follows a slash-separated path through
 * nested objects; a missing or unparsable file is only logged, so every lookup then gives null.
 */
public class AGConnectServicesConfig {
    private static final String TAG = "AGConnectServicesConfig";
    private static final String FILE = "agconnect-services.json";

    private final JSONObject config;

    private AGConnectServicesConfig(JSONObject config) {
        this.config = config;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        JSONObject json = null;
        try (InputStream in = context.getAssets().open(FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            json = new JSONObject(out.toString("UTF-8"));
        } catch (IOException | org.json.JSONException e) {
            Log.d(TAG, "no " + FILE + ": " + e.getMessage());
        }
        return new AGConnectServicesConfig(json);
    }

    public String getString(String path) {
        if (config == null) {
            return null;
        }
        String[] keys = path.split("/");
        JSONObject node = config;
        for (int i = 0; i < keys.length - 1; i++) {
            node = node.optJSONObject(keys[i]);
            if (node == null) {
                return null;
            }
        }
        Object value = node.opt(keys[keys.length - 1]);
        return value == null ? null : String.valueOf(value);
    }
}
