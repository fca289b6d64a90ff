package cn.sylato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the WeChat app, which this host has not: installed on the package manager under
 * WeChat's package name, signed as the WeChat SDK checks and naming its pay entry as the SDK reads
 * it. It takes the request the SDK sent it (the started intent) and answers through the SDK's own
 * channel (MMessageActV2) to the asking app's wxapi.WXEntryActivity, which it opens: a sign-in with
 * the code given (one the server replacement issued), a payment unpaid (the user left it).
 */
public final class WeChat {
    static final String PAY_ENTRY = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME + ".PayEntry";

    private WeChat() {
    }

    /** Installs WeChat on this host. */
    public static void install() throws ReflectiveOperationException {
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo p = new PackageInfo();
        p.packageName = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        p.signatures = new Signature[]{new Signature((String) cert.get(null))};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        p.applicationInfo.metaData = new Bundle();
        p.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** Answers the request (a sign-in with code) in the app's entry activity. */
    public static void answer(Intent request, String code) throws Exception {
        Bundle req = request.getExtras();
        BaseResp resp;
        if (req.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = code;
            auth.state = new SendAuth.Req(req).state;
            // an app that names no app id is not let in
            auth.errCode = req.getString(ConstantsAPI.CONTENT).endsWith("appid=")
                    ? BaseResp.ErrCode.ERR_AUTH_DENIED : BaseResp.ErrCode.ERR_OK;
            resp = auth;
        } else {
            PayReq pay = new PayReq();
            pay.fromBundle(req);
            PayResp unpaid = new PayResp();
            unpaid.prepayId = pay.prepayId;
            unpaid.extData = pay.extData;
            unpaid.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            resp = unpaid;
        }
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = req.getString(ConstantsAPI.APP_PACKAGE);
        args.content = req.getString(ConstantsAPI.CONTENT);
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Context app = RuntimeEnvironment.getApplication();
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
            }
        }, args);
        // the app's entry, as its manifest declares it
        Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String name = app.getPackageManager().getActivityInfo(entry.getComponent(), 0).name;
        Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), entry).setup();
    }
}
