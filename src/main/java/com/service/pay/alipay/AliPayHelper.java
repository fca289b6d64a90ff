package com.service.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Pays a signed order with Alipay and reports message 99 to the handler: "Success" when
 * Alipay answered 9000, else "Failed" with the status.
 */
public class AliPayHelper {
    private static final String TAG = "ann..alipay";

    public void pay(final Activity activity, final String orderInfo, final Handler handler) {
        // PayTask blocks until the cashier closes, so it runs off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                String status = result.get("resultStatus");
                Log.d(TAG, "pay resultStatus=" + status);
                Message msg = new Message();
                msg.what = 99;
                msg.obj = "9000".equals(status) ? "Success" : "Failed:" + status;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
