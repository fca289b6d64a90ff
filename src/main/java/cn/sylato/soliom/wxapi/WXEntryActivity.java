package cn.sylato.soliom.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.sylato.soliomplus.wxapi.WxModule;

/**
 * WeChat's way back into the app: the WeChat SDK has WeChat open <app package>.wxapi.WXEntryActivity
 * with its answer (a sign-in's code, a payment's result), which this hands to WxModule.
 */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxModule.getInstance().handleIntent(getIntent());
        finish();
    }
}
