package com.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.json.AccountPwdJsonBean;
import cn.sylato.bean.json.DeregisterBean;
import cn.sylato.bean.json.UserAuthBean;
import cn.sylato.bean.json.WxBindBean;
import cn.sylato.bean.json.sobot.TicketBean;
import cn.sylato.bean.json.sobot.TicketTitleBean;
import cn.sylato.bean.json.AlexaJsonBean;
import cn.sylato.bean.json.CalendarJsonBean;
import cn.sylato.bean.json.Card4GInfo;
import cn.sylato.bean.json.Card4GPackages;
import cn.sylato.bean.json.CloudSaveListJsonBean;
import cn.sylato.bean.json.DeviceAddBean;
import cn.sylato.bean.json.DeviceEditBean;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.bean.json.EventListJsonBean;
import cn.sylato.bean.json.FamilyJsonBean;
import cn.sylato.bean.json.FriendJsonBean;
import cn.sylato.bean.json.LoginJsonBean;
import cn.sylato.bean.json.MTool;
import cn.sylato.bean.json.NoticeBean;
import cn.sylato.bean.json.OamPushRegBean;
import cn.sylato.bean.json.PushChannelBean;
import cn.sylato.bean.json.RegisterJsonBean;
import cn.sylato.bean.json.ShareJsonBean;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityHelper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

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
            case 40001:
                helper.showMessage(R.string.my_cloud_free_used);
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
    // one page of the account's cameras (type 0) or relay boxes (type 1): data.list, data.count
    // (total, page_num), data.firmware_ver (newest version per model)
    public void getDeviceList(Context context, DeviceListJsonBean.DeviceList bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/device/list", bean, handler);
    }

    public void getFamilyList(Context context, FamilyJsonBean.FamilyList bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/family/list", bean, handler);
    }

    // data.id is the new family's id
    public void addFamily(Context context, FamilyJsonBean.AddFamily bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/family/add", bean, handler);
    }

    // push alerts of one camera on (type 1) or off (type 0); 10013: no permission
    public void setNotice(Context context, NoticeBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/device/notice", bean, handler);
    }

    // name, password, location and family of a camera
    public void request(Context context, DeviceEditBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/device/edit", bean, handler);
    }

    // the share invitations waiting for this account: data[] with uuid, from_user, name
    public void getVerifyShareDeviceList(Context context, ShareJsonBean.VerifyShareDeviceList bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/share/verify_list", bean, handler);
    }

    // type 1 accepts the invitation uuid, type 2 declines it
    public void verifyShare(Context context, ShareJsonBean.VerifyShare bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/share/verify", bean, handler);
    }

    // the data plan of a camera's SIM card (data: Card4GInfo.Resp.DataBean)
    public void query4GInfo(Context context, Card4GInfo bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/4g/info", bean, handler);
    }

    // the card's data flow: code 10000 with data.tFlow, uFlow, sPeriod, ePeriod
    public void queryFlowByIccid(String iccid, AsyncHttpResponseHandler handler) {
        Map<String, String> body = new HashMap<>();
        body.put("icc_id", iccid);
        ApiClient.getInstance().post(UbiaApplication.context, "api/v3/4g/flow", body, handler);
    }

    // the card's service period: Result.Flow, UseFlow, ServiceStartDate, ServiceEndDate
    public void queryPeriodByIccid(String iccid, AsyncHttpResponseHandler handler) {
        Map<String, String> body = new HashMap<>();
        body.put("icc_id", iccid);
        ApiClient.getInstance().post(UbiaApplication.context, "api/v3/4g/period", body, handler);
    }

    // request timeout in ms, for the requests that follow
    public void setTimeout(int timeout) {
        ApiClient.getInstance().setTimeout(timeout);
    }

    // adding cameras

    // data.temp_token and data.request_id for the camera's pairing data; 10004: device limit
    public void addToken(Context context, DeviceAddBean.AddToken bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/device/add_token", bean, handler);
    }

    // the add status of bean's request_id: data.status 0 waiting, 1 added, 2 another account's
    public void request(Context context, DeviceAddBean.AddToken bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/device/add_status", bean, handler);
    }

    // binds a camera to the account; 30011: another account's, 30012: not the account's family
    public void request(Context context, DeviceAddBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/device/add", bean, handler);
    }

    // cloud recordings and services

    public void getCloudSaveList(Context context, CloudSaveListJsonBean.CloudList bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/cloud/list", bean, handler);
    }

    // the days of a month that hold files
    public void getCalendarFlag(Context context, CalendarJsonBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/cloud/calendar", bean, handler);
    }

    public void deleteCloud(Context context, CloudSaveListJsonBean.DeleteCloud bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/cloud/delete", bean, handler);
    }

    public void getEventList(Context context, EventListJsonBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/cloud/events", bean, handler);
    }

    // the services of the account's cameras
    public void getDeviceService(Context context, DeviceListJsonBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/service/device", bean, handler);
    }

    // free trial of a service
    public void request(Context context, DeviceServiceJsonBean.Request bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/service/trial", bean, handler);
    }

    public void request(Context context, AlexaJsonBean.Alexa bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/service/alexa", bean, handler);
    }

    // the camera has been bound to Alexa
    public void request(Context context, AlexaJsonBean.AlexaUst bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/service/alexa/bound", bean, handler);
    }

    // data package of a 4G camera's SIM card
    public void requestCardOrder(Context context, Card4GPackages.Order bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/card/order", bean, handler);
    }

    // account and support tickets
    // data.email_auth: 1 once the account's email is verified
    public void getUserAuth(Context context, UserAuthBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/user/auth", bean, handler);
    }

    // mails a verification link to the account's address
    public void sendEmailAuth(Context context, UserAuthBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/user/auth/email", bean, handler);
    }

    // ends the session of token on the server
    public void logout(Context context, String token, AsyncHttpResponseHandler handler) {
        Map<String, String> body = new HashMap<>();
        body.put("token", token);
        ApiClient.getInstance().post(context, "api/v3/account/logout", body, handler);
    }

    // 10009: the code is not valid; 20009/20010: the WeChat account is bound to another account
    // (sent again with checked to take it over)
    public void bindWechat(Context context, WxBindBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/account/wechat/bind", bean, handler);
    }

    // 20007: the old password is wrong
    public void changePassword(Context context, AccountPwdJsonBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/account/password/change", bean, handler);
    }

    // action 1 sends a code to the account, action 2 deletes the account with it (10008: wrong code)
    public void deregister(Context context, DeregisterBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/account/deregister", bean, handler);
    }

    // data: the question titles of a support ticket
    public void requestTicketTitle(Context context, TicketTitleBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/ticket/titles", bean, handler);
    }

    // data.token: the token of the support desk (sobot) for this account
    public void getSobotToken(Context context, UserAuthBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/ticket/token", bean, handler);
    }

    // the support desk's calls carry its own token in the "token" header; they answer ret_code
    // "000000" when done
    private void postSobot(Context context, String path, String sobotToken, Object bean, AsyncHttpResponseHandler handler) {
        Header[] headers = new Header[]{new BasicHeader("token", sobotToken == null ? "" : sobotToken)};
        ApiClient.getInstance().post(context, path, headers, bean, handler);
    }

    // item.file_url: the address of the stored file
    public void uploadTicketFile(File file, String sobotToken, AsyncHttpResponseHandler handler) {
        ApiClient.keep(handler);
        Context context = UbiaApplication.context;
        RequestParams params = new RequestParams();
        try {
            params.put("file", file);
        } catch (FileNotFoundException e) {
            Log.d(TAG, "uploadTicketFile: " + e.getMessage());
        }
        Header[] headers = new Header[]{new BasicHeader("token", sobotToken == null ? "" : sobotToken)};
        new AsyncHttpClient().post(context, getServerUrl(context) + "sobot/file/upload", headers, params, null, handler);
    }

    public void submitTicket(Context context, String sobotToken, TicketBean bean, AsyncHttpResponseHandler handler) {
        postSobot(context, "sobot/ticket/add", sobotToken, bean, handler);
    }

    // items: the account's tickets, newest first
    public void getTicketList(Context context, String sobotToken, String partnerid, AsyncHttpResponseHandler handler) {
        Map<String, String> body = new HashMap<>();
        body.put("partnerid", partnerid);
        postSobot(context, "sobot/ticket/list", sobotToken, body, handler);
    }


    // friends, sharing and faces
    // one page of the friend list: data.list, data.count.page_num (the page size)
    public void getFriendList(Context context, FriendJsonBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/friend/list", bean, handler);
    }

    // action 1 asks an account, 2 accepts, 3 refuses, 4 deletes (by id)
    public void handleFriend(Context context, FriendJsonBean bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/friend/action", bean, handler);
    }

    public void requestShareDevice(Context context, ShareJsonBean.Share bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/share/device", bean, handler);
    }

    public void unShareDevice(Context context, ShareJsonBean.UnShare bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/share/cancel", bean, handler);
    }

    // the users a camera (device_uid) is shared with
    public void getShareDeviceUsers(Context context, ShareJsonBean.ShareDeviceUser bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/share/users", bean, handler);
    }

    // one share (id) with its permissions
    public void getShareDeviceUser(Context context, ShareJsonBean.ShareDeviceUser bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/share/user", bean, handler);
    }

    public void updateShareDeviceUser(Context context, ShareJsonBean.ShareDeviceUser bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/share/user/update", bean, handler);
    }

    // the permissions a share can grant, with their names
    public void getSharePermissions(Context context, ShareJsonBean.SharePermission bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(context, "api/v3/share/permissions", bean, handler);
    }
}
