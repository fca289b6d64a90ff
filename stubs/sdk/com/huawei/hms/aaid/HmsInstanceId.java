// Stand-in for Huawei Mobile Services' HmsInstanceId (hms push): makes a push token for an
// app id on this machine and keeps it; an empty app id fails.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {
    private static final String PREFS = "com.huawei.hms.aaid";
    // the SDK's status code for invalid arguments
    private static final int ARGUMENTS_INVALID = 907135000;

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException(ARGUMENTS_INVALID, "app id is empty");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (HmsInstanceId.class) {
            String token = prefs.getString(appId, null);
            if (token == null) {
                token = "0" + UUID.randomUUID().toString().replace("-", "")
                        + UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(appId, token).apply();
            }
            return token;
        }
    }
}
