/*
 * Runs the login screen. It pre-fills the remembered name and password, and the icon on the right
 * of the password field switches between masked and plain text. On submit it takes one of three
 * routes: in AP mode it opens the live view directly, in MTool mode (UbiaApplication.isMTool) it
 * calls HttpApi.loginMtool with an MD5 of the password, and otherwise it calls HttpApi.loginV3
 * with an encrypted password. A response with code 0 is parsed with Gson, credentials and keys are
 * stored through UserManager and the helper's config store, and gotoMain opens the next screen and
 * finishes this one. The isChecked field is loaded from IS_CHECKED and then follows the checkbox;
 * it decides whether stored credentials are shown and is copied into the saved user.
 */
package cn.sylato.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.resetPassword.ResetPasswordMainActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.User;
import cn.sylato.bean.json.LoginJsonBean;
import cn.sylato.bean.json.MTool;
import cn.sylato.manager.NotificationTagManager;
import cn.sylato.manager.UserManager;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.MD5Util;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.EditTextDrawable;

import com.api.Base64Util;
import com.api.ApiClient;
import com.api.HttpApi;
import com.api.PasswordEncryptor;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.util.MobileInfoUtils;

import java.util.TimeZone;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Overwritten in onCreate from IS_CHECKED and then kept in sync by the checkbox listener.
     * onResume reads it to decide whether to refill the password, and both saveUserInfo overloads
     * copy it into the User.
     */
    boolean isChecked = true;
    @BindView(R.id.login_name_edit)
    public EditText loginNameEdit;
    @BindView(R.id.login_password_edit)
    public EditTextDrawable loginPasswordEdit;
    @BindView(R.id.login_btn)
    public Button loginBtn;
    @BindView(R.id.find_password_tv)
    public TextView resetPasswordTv;
    @BindView(R.id.save_password_cb)
    public CheckBox savePasswordCb;
    /**
     * Shared client instance; after a successful v3 login it receives the token and secret.
     * loginV3 builds its own ApiClient only for encrypting the password.
     */
    ApiClient httpClient = ApiClient.getInstance();
    private Drawable showpsdOn;//显示密码 图标
    private Drawable showpsdOff;//隐藏密码 图标
    /**
     * False means masked, which matches the PasswordTransformationMethod set in onCreate. The two
     * must start in agreement or the first tap shows the wrong icon.
     */
    private boolean flag_showpsd = false;//判断显示密码 图标 与隐藏图标 切换之用
    /**
     * Only a tap on the right drawable matters: it flips the flag and toggleShowpsd applies the
     * matching icon and transformation. A tap on the left drawable does nothing.
     */
    EditTextDrawable.DrawableListener drawableListener = new EditTextDrawable.DrawableListener() {
        @Override
        public void onLeft() {
        }

        @Override
        public void onRight() {//控制输入框的密码显示
            flag_showpsd = !flag_showpsd;
            toggleShowpsd();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.p2);
        // The layout is set before super.onCreate, and the @BindView fields are read as soon as
        // that call returns.
        super.onCreate(savedInstanceState);
        User userInfo = UserManager.getInstance().getUser();
        userInfo.getUserName();
        String name = getHelper().getConfig("LAST_USER_NAME");
        String pwd = getHelper().getConfig("USER_PASSWORD");
        // When remembered, both fields are filled from the config store. Otherwise they stay empty
        // and only the checkbox is cleared.
        isChecked = getHelper().getBooleanConfig("IS_CHECKED");
        if (isChecked) {
            loginNameEdit.setText(name);
            loginPasswordEdit.setText(pwd);
            savePasswordCb.setChecked(true);
        } else {
            savePasswordCb.setChecked(false);
        }
        savePasswordCb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Starts masked to match flag_showpsd being false.
        loginPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        loginPasswordEdit.setDrawableListener(drawableListener);
        showpsdOn = getResources().getDrawable(R.mipmap.com_password_show);
        showpsdOff = getResources().getDrawable(R.mipmap.com_password_hidden);
        // setCompoundDrawables uses each drawable's own bounds, so without these calls the icons
        // would have empty bounds and would not be drawn when toggleShowpsd swaps them in.
        showpsdOn.setBounds(0, 0, showpsdOn.getIntrinsicWidth(), showpsdOn.getIntrinsicHeight());
        showpsdOff.setBounds(0, 0, showpsdOff.getIntrinsicWidth(), showpsdOff.getIntrinsicHeight());
        // Attached after the initial setChecked calls, so restoring the checkbox state does not
        // run this listener.
        savePasswordCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean b) {
                if (b) {
                    LoginActivity.this.isChecked = true;
                } else {
                    LoginActivity.this.isChecked = false;
                }
            }
        });
        // Back returns to the Start screen and finishes this one, so it is not left on the stack.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, Start.class);
                startActivity(intent);
                LoginActivity.this.finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        String pwd = getHelper().getConfig("USER_PASSWORD");
        // the password is kept for the password change; it is shown only when remembered
        if (isChecked) {
            loginPasswordEdit.setText(pwd);
        }
        // isBackgroundRun is set in onPause and is not cleared here. In AP mode, any resume after
        // a pause therefore skips the form and goes straight to the live view.
        if (UbiaUtil.isAPMode(this) && UbiaApplication.isBackgroundRun) {
            gotoLive();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UbiaApplication.isBackgroundRun = true;
    }

    /**
     * Passes the current UbiaUtil.apName as the "ap_name" extra and finishes so that Back does not
     * return to the login form.
     */
    private void gotoLive() {
        Intent intent = new Intent(this, LiveViewTemp.class);
        intent.putExtra("ap_name", UbiaUtil.apName);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.login_btn)
    public void login() {
        // The account is normalised by lowCaseAccount before the empty check. If either field is
        // empty, only a message is shown and no request is made.
        String account = UbiaUtil.lowCaseAccount(loginNameEdit.getText().toString());
        String password = loginPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            getHelper().showMessage(R.string.login_name_empty);
        } else {
            // In MTool mode the MTool login is used even in AP mode. Otherwise AP mode bypasses
            // the server entirely.
            if (!UbiaApplication.isMTool) {
                if (UbiaUtil.isAPMode(this)) {
                    gotoLive();
                } else {
                    loginV3(account, password);
                }
            } else {
                doMtoolLogin(account, password);
            }
        }
    }

    @OnClick(R.id.find_password_tv)
    public void goReset() {
        Intent intent = new Intent(this, ResetPasswordMainActivity.class);
        startActivity(intent);
    }

    private void doMtoolLogin(final String account, final String password) {
        // The wait dialog opens before the request here, unlike loginV3, which opens it in
        // onStart. LAST_USER_NAME is saved before the request, so it holds this account even if
        // the login then fails.
        showWaitDialog();
        MTool mTool = new MTool();
        MTool.User user = mTool.new User();
        user.setAccount(account);
        // Only the MD5 of the password goes into the request. The raw password is what
        // saveUserInfo later stores.
        user.setPassword(MD5Util.string2MD5(password));
        HttpApi httpApi = HttpApi.getInstance();
        getHelper().saveConfig("LAST_USER_NAME", account);
        httpApi.loginMtool(this, user, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                dismissWaitDialog();
                Log.d("guo..", "loginMtool response received");
                String responseStr = response.toString();
                try {
                    JSONObject rp = new JSONObject(responseStr);
                    // The numeric "code" field drives the outcome; only 0 is parsed as success.
                    // Parse errors are printed and swallowed, and the dialog is already dismissed
                    // by then.
                    int code = rp.getInt("code");
                    if (code == 0) {
                        Gson gson = new Gson();
                        MTool.User.Result result = gson.fromJson(responseStr, MTool.User.Result.class);
                        String token = result.getData().getToken();
                        saveUserInfo(account, password, token);
                        // The level from the response reaches MToolMainActivity as the "level"
                        // extra through gotoMain.
                        int level = result.getData().getLevel();
                        gotoMain(level);
                    } else if (code == 20002) {
                        HttpApi.showErrorCode(LoginActivity.this, 20002);
                    } else if (code == 20005) {
                        getHelper().showMessage(LoginActivity.this.getString(R.string.login_pwd_err));

                    } else {
                        getHelper().showMessage(R.string.login_fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                Log.d("guo..", "loginUser response:" + errorResponse + ".." + e.getMessage());
                dismissWaitDialog();
                // Any transport failure gives the same generic message, whatever the exception
                // was.
                getHelper().showMessage(R.string.login_fail_2);
                e.printStackTrace();
            }
        });
    }

    private void loginV3(final String account, String password) {
        LoginJsonBean loginJsonBean = new LoginJsonBean();
        loginJsonBean.setAccount(account);
        ApiClient client = new ApiClient();
        // The password goes through a chain: hashed by PasswordEncryptor, Base64-encoded, turned
        // into a String, then encrypted by ApiClient. The result is what is sent as the password.
        byte[] passwordHash = PasswordEncryptor.hashPassword(password, "");
        byte[] encPassword = Base64Util.encode(passwordHash);
        String encPwd = new String(encPassword);
        encPwd = client.encrypt(encPwd);
        loginJsonBean.setPassword(encPwd);
        loginJsonBean.setApp("soliomplus");
        //设置登录的app的版本号
        loginJsonBean.setApp_version(UbiaUtil.getLocalVersionName(this));
        String xiaomi_id = SharedPreferencesMaganger.getPushRegid(LoginActivity.this, "PUSH_REGID_XIAOMI");
        String jiguang_id = SharedPreferencesMaganger.getPushRegid(LoginActivity.this, "PUSH_REGID_JI");
        // A missing push registration id is replaced by the literal "fail", so both fields always
        // carry a value.
        jiguang_id = StringUtils.isEmpty(jiguang_id) ? "fail" : jiguang_id;
        xiaomi_id = StringUtils.isEmpty(xiaomi_id) ? "fail" : xiaomi_id;
        loginJsonBean.setRegid_jg(jiguang_id);
        loginJsonBean.setRegid_xm(xiaomi_id);
        //setBrand
        String brandStr = MobileInfoUtils.getMobileType();
        // Uses the default zone's short display name. A name containing +08:00 leaves the brand as
        // reported. Any other offset, such as -05:00, changes one brand value to its "_ex" form.
        String displayName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        if (!displayName.contains("+08:00")) {
            if (brandStr.toLowerCase().equals("oppo")) {
                brandStr = "oppo_ex";
            }
        }
        String deviceToken = SharedPreferencesMaganger.getDeviceToken(this);
        // Only null is replaced here, so an empty device token is sent as is.
        deviceToken = deviceToken == null ? "fail" : deviceToken;
        String hwToken = SharedPreferencesMaganger.getHwDeviceToken(this);
        Log.d("guo..", "hwDeviceToken=" + hwToken);
        // The hw token survives only if it is non-empty and longer than 20 characters. For
        // example, a 15-character token becomes "fail" while a 64-character one is kept.
        hwToken = StringUtils.isEmpty(hwToken) ? "fail" : hwToken.length() > 20 ? hwToken : "fail";
        loginJsonBean.setDevice_token(deviceToken);
        loginJsonBean.setBrand(brandStr);
        loginJsonBean.setDevice_type(1);
        loginJsonBean.setLang(UbiaUtil.isCN(LoginActivity.this) ? "zh" : "en");
        loginJsonBean.setHw_token(hwToken);
        context = this;
        HttpApi.getInstance().loginV3(this, loginJsonBean, new JsonHttpResponseHandler() {

            // The wait dialog is shown when the request starts and is dismissed in both onSuccess
            // and onFailure.
            @Override
            public void onStart() {
                showWaitDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                dismissWaitDialog();
                String responseStr = response.toString();
                try {
                    JSONObject rp = new JSONObject(responseStr);
                    int code = rp.getInt("code");
                    // The nested beans are read without checks. Anything thrown while parsing or
                    // reading them ends in the catch below, which only prints it, so the screen
                    // stays as it is.
                    if (code == 0) {
                        Gson gson = new Gson();
                        LoginJsonBean.Result result = gson.fromJson(responseStr, LoginJsonBean.Result.class);
                        LoginJsonBean.Result.Data data = result.getData();
                        LoginJsonBean.Result.Data.AppConfigBean appConfigBean = data.getApp_config();
                        LoginJsonBean.Result.Data.AppConfigBean.AiBean aiBean = appConfigBean.getAi();
                        LoginJsonBean.Result.Data.AppConfigBean.CloudBean cloudBean = appConfigBean.getCloud();
                        String aiKey = aiBean.getKey();
                        String aiSecery = aiBean.getSecret();
                        String cloudKey = cloudBean.getKey();
                        String cloudSercet = cloudBean.getSecret();
                        String token = data.getToken();
                        String kuid = data.getKuid();
                        String tokenSecrect = data.getToken_secret();
                        String uuid = data.getUuid();
                        int notice_type = data.getNotice_type();
                        int notice_authorize = data.getEmail_auth();
                        // Stores the token pair on the shared client so that later requests made
                        // through it carry the session.
                        httpClient.setToken(token, tokenSecrect);

                        // notice_type is saved as MESSAGETYPE_CHECK. A value of 1 turns keep-live
                        // on and any other value turns it off.
                        PreferenceUtil.getInstance().putInt("MESSAGETYPE_CHECK", notice_type);
                        if (notice_type == 1) {
                            SharedPreferencesMaganger.setKeepLive(LoginActivity.this, true);
                        } else {
                            SharedPreferencesMaganger.setKeepLive(LoginActivity.this, false);
                        }
                        // The email_auth value is stored against this account.
                        SharedPreferencesMaganger.setUserAuth(LoginActivity.this, account, notice_authorize);
                        saveUserInfo(account, password, token, tokenSecrect, uuid, aiKey, aiSecery, cloudKey, cloudSercet, kuid);
                        NotificationTagManager.getInstance().addUuidAlias(uuid);
                        UbiaApplication.updatePushToken = false;
                        // The level argument is used only in MTool mode, so 0 here has no effect.
                        // The icon fetch below still runs after gotoMain calls finish, because
                        // finish does not stop this method.
                        gotoMain(0);

                        String biucket = "soliomplusphoto-us";
                        String westUrl = "http://oss-us-west-1.aliyuncs.com";
                        ActivityHelper helper = new ActivityHelper(LoginActivity.this);
                        // Sets up the OSS client with a fixed endpoint and bucket, then fetches
                        // the user's icon for this uuid in the background.
                        helper.initOSS(westUrl, biucket).asyncGetIconImg(uuid);
                    } else if (code == 20002) {
                        HttpApi.showErrorCode(LoginActivity.this, 20002);
                    } else if (code == 20005) {
                        getHelper().showMessage(LoginActivity.this.getString(R.string.login_pwd_err));
                    } else if (code == 10001) {
                        getHelper().showMessage(LoginActivity.this.getString(R.string.register_password_format_err));
                    } else {
                        getHelper().showMessage(R.string.login_fail);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("guo..", "loginUser response received");
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                Log.d("guo..", "loginUser response:" + errorResponse + ".." + e.getMessage());
                dismissWaitDialog();
                if (e.getMessage() != null && e.getMessage().contains("hostname")) {
                    getHelper().showMessage(R.string.login_neterror);
                } else {
                    getHelper().showMessage(R.string.login_neterror);
                }
                e.printStackTrace();
            }
        });
    }

    /**
     * 保存用户信息
     */
    private void saveUserInfo(String name, String password, String token) {

        // Updates the UserManager's current User in place and hands it back through setUser. It
        // also stores the login time as epoch milliseconds in string form and the last user name.
        User user = UserManager.getInstance().getUser();
        user.setUserName(name);
        user.setUserPassword(password);
        user.setUserToken(token);
        user.setSavepwd(isChecked);
        UserManager.getInstance().setUser(user);
        getHelper().saveConfig("TOKEN_TIME", System.currentTimeMillis() + "");
        getHelper().saveConfig("LAST_USER_NAME", name);
    }

    /**
     * Does the same as the three-argument overload, plus the token secret on the User. The uuid,
     * kuid and AI and cloud key pairs go only into the config store under their own keys.
     */
    private void saveUserInfo(String name, String password, String token, String tokenSecret, String uuid, String aiKey, String aiSecret, String cloudKey, String cloudSecret, String kuid) {
        User user = UserManager.getInstance().getUser();
        user.setUserName(name);
        user.setUserPassword(password);
        user.setUserToken(token);
        user.setUserTokenSecret(tokenSecret);
        user.setSavepwd(isChecked);
        UserManager.getInstance().setUser(user);
        getHelper().saveConfig("TOKEN_TIME", System.currentTimeMillis() + "");
        getHelper().saveConfig("LAST_USER_NAME", name);
        getHelper().saveConfig("USER_UUID", uuid);
        getHelper().saveConfig("AI_KEY", aiKey);
        getHelper().saveConfig("AI_SECERET", aiSecret);
        getHelper().saveConfig("CLOUD_KEY", cloudKey);
        getHelper().saveConfig("CLOUD_SECERET", cloudSecret);
        getHelper().saveConfig("USER_KUID_3", kuid);
    }

    /**
     * Maps two error numbers to messages: 107 means the account does not exist and 302 means a
     * wrong password. Any other value only dismisses the dialog and logs.
     */
    private void doLoginFail(int errno) {
        dismissWaitDialog();
        Log.d("guo..", "doLoginFail:" + errno);
        if (errno == 107) {
            getHelper().showMessage(getString(R.string.login_fail_noexist));
        }
        if (errno == 302) {
            getHelper().showMessage(getString(R.string.login_pwd_err));
        }
    }

    /**
     * MainActivity gets isFormLogin=true, and the MTool screen gets the level instead. In both
     * cases this activity finishes, so Back does not return to the form.
     */
    private void gotoMain(int level) {
        if (!UbiaApplication.isMTool) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("isFormLogin", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MToolMainActivity.class);
            intent.putExtra("level", level);
            startActivity(intent);
        }
        finish();
    }

    private void toggleShowpsd() {

        // Only the right-hand drawable changes; the left, top and bottom ones are reused from
        // getCompoundDrawables indices 0, 1 and 3. HideReturnsTransformationMethod shows the text
        // unmasked.
        if (flag_showpsd) {
            //显示密码
            loginPasswordEdit.setCompoundDrawables(loginPasswordEdit.getCompoundDrawables()[0], loginPasswordEdit.getCompoundDrawables()[1], showpsdOn, loginPasswordEdit.getCompoundDrawables()[3]);
            loginPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            //隐藏密码
            loginPasswordEdit.setCompoundDrawables(loginPasswordEdit.getCompoundDrawables()[0], loginPasswordEdit.getCompoundDrawables()[1], showpsdOff, loginPasswordEdit.getCompoundDrawables()[3]);
            loginPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
