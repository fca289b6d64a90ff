package com.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.sylato.bean.json.AccountPwdJsonBean;
import cn.sylato.bean.json.LoginJsonBean;
import cn.sylato.bean.json.MTool;
import cn.sylato.bean.json.OamPushRegBean;
import cn.sylato.bean.json.PushChannelBean;
import cn.sylato.bean.json.RegisterJsonBean;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityHelper;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The one request API of the app. Requests go through ApiClient (one token state) to the
 * server address from getServerUrl.
 */
public class HttpApi {
    private static final String TAG = "api..";
    private static HttpApi instance;

    public static synchronized HttpApi getInstance() {
        if (instance == null) {
            instance = new HttpApi();
        }
        return instance;
    }

    /**
     * Base address of every server call, ending in "/": the "server" preference SERVER_URL,
     * else the server_url resource.
     */
    public static String getServerUrl(Context context) {
        String url = context.getSharedPreferences("server", Context.MODE_PRIVATE).getString("SERVER_URL", null);
        if (TextUtils.isEmpty(url)) {
            url = context.getString(R.string.server_url);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Shows the message of a server error code.
     */
    public static void showErrorCode(Context context, int code) {
        ActivityHelper helper = new ActivityHelper(context);
        switch (code) {
            case 10001:
                helper.showMessage(R.string.api_err_password_format);
                break;
            case 10002:
                helper.showMessage(R.string.api_err_token);
                break;
            case 10003:
                helper.showMessage(R.string.api_err_params);
                break;
            case 10004:
                helper.showMessage(R.string.api_err_send_code);
                break;
            case 10005:
                helper.showMessage(R.string.api_err_account_format);
                break;
            case 10008:
                helper.showMessage(R.string.api_err_code_wrong);
                break;
            case 10009:
                helper.showMessage(R.string.api_err_code_expired);
                break;
            case 10012:
                helper.showMessage(R.string.api_err_mobile);
                break;
            case 20000:
                helper.showMessage(R.string.api_err_account_empty);
                break;
            case 20002:
                helper.showMessage(R.string.api_err_account_unknown);
                break;
            case 20003:
                helper.showMessage(R.string.api_err_account_exists);
                break;
            case 20005:
                helper.showMessage(R.string.api_err_password_wrong);
                break;
            default:
                helper.showMessage(context.getString(R.string.api_err_unknown, code));
                break;
        }
    }

    // reports a failed request so the server side can see connection problems
    public void reportFailure(Context context, String action, String account) {
        Log.d(TAG, "reportFailure:" + action);
        Map<String, String> body = new HashMap<>();
        body.put("action", action);
        body.put("account", account);
        ApiClient.getInstance().post(context, "api/v3/app/report_failure", body, new AsyncHttpResponseHandler());
    }

    // the reply's data.img is the address of the captcha picture
    public void requestCaptcha(Context context, RegisterJsonBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/account/captcha", bean, handler);
    }

    public void register(Context context, RegisterJsonBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/account/register", bean, handler);
    }

    public void loginV3(Context context, LoginJsonBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/account/login", bean, handler);
    }

    public void loginMtool(Context context, MTool.User user, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/mtool/login", user, handler);
    }

    public void resetPassword(Context context, AccountPwdJsonBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/account/password/reset", bean, handler);
    }

    public void updatePushToken(Context context, PushChannelBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/push/token", bean, handler);
    }

    public void pushChannelReg(Context context, OamPushRegBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/push/channel_reg", bean, handler);
    }

    // devices, families and share invitations

    // adding cameras

    // cloud recordings and services

    // account and support tickets

    // friends, sharing and faces
}
