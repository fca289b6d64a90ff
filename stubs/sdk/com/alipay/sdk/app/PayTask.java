/*
 * Stand-in for the Alipay SDK's PayTask (not served): it answers every payment as not paid
 * (resultStatus 6001, the user left the cashier), as it would where no Alipay is at hand. Only
 * a test may make the next payment answer paid (9000) through answerNextPaid().
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String TAG = "PayTask";
    private static volatile boolean nextPaid;

    public PayTask(Activity activity) {
    }

    /** For tests: the next payV2 answers paid. */
    public static void answerNextPaid() {
        nextPaid = true;
    }

    /** Pays the signed order string; the map holds resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.d(TAG, "payV2 " + orderInfo);
        Map<String, String> result = new HashMap<>();
        if (nextPaid && orderInfo != null && !orderInfo.isEmpty()) {
            nextPaid = false;
            result.put("resultStatus", "9000");
            result.put("result", "{\"out_trade_no\":\"" + orderInfo.hashCode() + "\"}");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "payment not completed");
        }
        return result;
    }
}
