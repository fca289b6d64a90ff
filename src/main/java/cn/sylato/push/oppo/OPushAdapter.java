package cn.sylato.push.oppo;

import android.util.Log;

import com.heytap.msp.push.callback.ICallBackResultService;

import cn.sylato.UbiaApplication;

/**
 * Heytap (OPPO) push callback: a failed registration is reported to the server's push
 * channel statistics.
 */
public class OPushAdapter implements ICallBackResultService {
    private static final String TAG = "OPushAdapter";

    @Override
    public void onRegister(int responseCode, String registerID) {
        Log.d(TAG, "onRegister code=" + responseCode + " registerID=" + registerID);
        if (responseCode != 0) {
            UbiaApplication.pushChannelReg(2, 3);// OPPO push register failed
        }
    }
}
