package cn.sylato.soliomplus.wxapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.my.cloudservice.pay.PayFailedActivity;
import cn.sylato.activity.my.cloudservice.pay.PaySuccessActivity;
import cn.sylato.soliom.R;

import com.cysatec.event.EventDispatcher;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat pay and sign-in through the WeChat SDK. Results come back through WXEntryActivity to
 * onResp: a pay result opens the success or failure screen. Without the WeChat app a request fails
 * at once.
 */
public class WxModule implements IWXAPIEventHandler {
    private static final String TAG = "ann..wx";
    private static WxModule instance;
    private Context context;
    private IWXAPI api;
    private String apiAppId;

    public static synchronized WxModule getInstance() {
        // a new application context (the app restarted) gets a new module
        if (instance == null || instance.context != UbiaApplication.context) {
            instance = new WxModule(UbiaApplication.context);
        }
        return instance;
    }

    private WxModule(Context context) {
        this.context = context;
    }

    // the SDK's entry for appId (a pay order names the app id it was signed for)
    private IWXAPI getApi(String appId) {
        if (api == null || !appId.equals(apiAppId)) {
            api = WXAPIFactory.createWXAPI(context, appId, true);
            api.registerApp(appId);
            apiAppId = appId;
        }
        return api;
    }

    /**
     * Hands the signed pay request to WeChat; a request WeChat can't take is reported as failed.
     */
    public void sendPayReq(PayReq request) {
        IWXAPI wx = getApi(request.appId);
        if (!wx.isWXAppInstalled() || !wx.sendReq(request)) {
            Log.d(TAG, "sendPayReq: WeChat not available");
            Toast.makeText(context, R.string.wx_not_installed, Toast.LENGTH_SHORT).show();
            PayResp resp = new PayResp();
            resp.prepayId = request.prepayId;
            resp.errCode = BaseResp.ErrCode.ERR_UNSUPPORT;
            onResp(resp);
        }
    }

    /**
     * Asks WeChat to sign the user in; the answer (a code) comes back to onResp.
     */
    public void wxLogin() {
        IWXAPI wx = getApi(context.getString(R.string.wx_app_id));
        if (!wx.isWXAppInstalled()) {
            Toast.makeText(context, R.string.wx_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        wx.sendReq(req);
    }

    /**
     * Hands the intent WeChat opened WXEntryActivity with to the SDK, which calls onResp.
     */
    public void handleIntent(Intent intent) {
        getApi(context.getString(R.string.wx_app_id)).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp type=" + resp.getType() + " errCode=" + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(context, resp.errCode == BaseResp.ErrCode.ERR_OK ? PaySuccessActivity.class : PayFailedActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // a sign-in's code goes to the screen binding WeChat to the account
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventDispatcher.getInstance().wxBindResult(((SendAuth.Resp) resp).code);
        }
    }
}
