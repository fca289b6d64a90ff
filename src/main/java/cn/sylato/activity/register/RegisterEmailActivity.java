/*
 * Final registration step: it takes the account name, captcha image URL and temporary token from
 * the launching Intent, then collects a password, its repeat and the captcha text. goNextStep
 * checks both passwords locally and calls register, which sends them with the hashed, encrypted
 * password. Tapping the captcha image fetches a new temporary token and then a new captcha image,
 * replacing tempToken so the next register call uses it. On success the name and password are
 * saved to config and the user is sent to login while all register screens are closed. Eye icons
 * toggle password visibility for each field.
 */
package cn.sylato.activity.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sylato.activity.LoginActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.RegisterJsonBean;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.DialogUtil;
import cn.sylato.widget.EditTextDrawable;

import com.api.ApiClient;
import com.api.Base64Util;
import com.api.HttpApi;
import com.api.PasswordEncryptor;
import com.cysatec.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * 注册之邮箱确认界面
 *
 */
public class RegisterEmailActivity extends BaseActivity {
    @BindView(R.id.reg_password_edit)
    public EditTextDrawable regPasswordEdit;
    @BindView(R.id.reg_repeat_password_edit)
    public EditTextDrawable regRepeatPasswordEdit;
    @BindView(R.id.reg_validate_edit)
    public EditText regValidateEdit;
    @BindView(R.id.refresh_tv)
    public TextView refreshBtn;
    @BindView(R.id.code_img)
    public ImageView codeImg;

    private ProgressDialog progressDialog;
    /**
     * Declared but not read anywhere in this class; the wait dialog shown and dismissed below is
     * progressDialog.
     */
    private ProgressDialog waitProgressDialog;
    /**
     * Starts as the token passed in the Intent; requestTemporaryTokenAndRegister overwrites it
     * after a successful token request.
     */
    private String tempToken;
    private String url;
    private String regName;
    /**
     * Time in ms of the last accepted captcha refresh; starts at 0, so the first tap always passes
     * the check in getValidCode.
     */
    private long lastTime;

    /**
     * Minimum gap in ms between two accepted captcha refresh taps.
     */
    private int retryTime = 2000;

    private ApiClient client = ApiClient.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_register_emil);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        regName = intent.getStringExtra("name");
        url = intent.getStringExtra("captcha");
        tempToken = intent.getStringExtra("tempToken");
        initView();
    }

    @OnClick(R.id.register_btn)
    public void goNextStep() {
        // Rules for a valid password live in UbiaUtil.validateLoginPassword; the repeat field is
        // compared only after this passes.
        if (!UbiaUtil.validateLoginPassword(regPasswordEdit.getText().toString())) {
            getHelper().showMessage(R.string.reset_password_tip);
            return;
        }
        if (!regPasswordEdit.getText().toString().equals(regRepeatPasswordEdit.getText().toString())) {
            getHelper().showMessage(getString(R.string.password_confirm_password_toast));
            return;
        }
        register();
    }

    @OnClick(R.id.code_img)
    public void getValidCode() {
        // Throttles refreshes: with lastTime = 10000, a tap at 11500 is ignored (1500 <= 2000), a
        // tap at 12500 is accepted; lastTime moves only when a request is actually sent.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTime > retryTime) {
            requestTemporaryTokenAndRegister();
            lastTime = currentTime;
        }
    }

    /**
     * 注册
     */
    private void register() {
        RegisterJsonBean bean = new RegisterJsonBean();
        bean.setAccount(regName);
        bean.setTemp_token(tempToken);
        bean.setApp("your-app-id");
        // The typed password is hashed, Base64 encoded and then encrypted by ApiClient before it
        // is sent; the plain text is never put in the bean.
        bean.setPassword(ApiClient.getInstance().encrypt(new String(Base64Util.encode(PasswordEncryptor.hashPassword(regPasswordEdit.getText().toString(), "")))));
        // Captcha text goes as typed, with no local check for empty input.
        bean.setCaptcha(regValidateEdit.getText().toString());
        HttpApi.getInstance().register(this, bean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showWaitDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                dismissWaitDialog();
                Log.d("dev..", "registerUser response:" + response.toString());
                // Response code 0 means success; 10008 is handed to HttpApi.showErrorCode, and any
                // other code is shown after the generic fail text.
                if (response.toString() != null) {
                    int errorCode = response.optInt("code");
                    try {
                        if (errorCode == 0) {
                            String showStr = getString(R.string.register_success) + String.format(getString(R.string.register_success_mail), regName);
                            DialogHelper.getInstance().showDialog(RegisterEmailActivity.this, showStr, getString(R.string.ok), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Stores the account name, the password as typed and
                                    // IS_CHECKED true, so the login screen can read them, before
                                    // leaving.
                                    DialogHelper.getInstance().dialog.dismiss();
                                    getHelper().saveConfig("LAST_USER_NAME", regName);
                                    getHelper().saveConfig("USER_PASSWORD", regPasswordEdit.getText().toString());
                                    getHelper().saveConfig("IS_CHECKED", true);
                                    gotoLogin();
                                }
                            });
                        } else {
                            if (errorCode == 10008) {
                                HttpApi.showErrorCode(RegisterEmailActivity.this, errorCode);
                            } else {
                                getHelper().showMessage(getString(R.string.register_fail) + "：" + errorCode);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, e, errorResponse);
                dismissWaitDialog();
                // Shows the throwable's message; e is read without a null check.
                getHelper().showMessage(getString(R.string.register_fail) + "：" + e.getMessage());
            }
        });
    }

    //请求临时token 并 再次获取验证码
    private void requestTemporaryTokenAndRegister() {
        client.requestTemporaryToken("your-app-id", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..", "requestTemporaryToken statusCode=" + statusCode);
                // Only HTTP 200 triggers the captcha request; other success codes are silently
                // dropped.
                if (statusCode == 200) {
                    String token = response.optString("Token");
                    String secret = response.optString("Token_secret");
                    getValidCode(token, secret, client);
                    // tempToken is updated after the captcha request is started, so a later
                    // register call sends the token matching the new image.
                    tempToken = token;
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {

                e.printStackTrace();
                dismissWaitDialog();
                // A message mentioning "hostname" is treated as a network problem; otherwise the
                // server's reason field is shown, or the exception text when there is no error
                // body.
                if (e.getMessage() != null && e.getMessage().contains("hostname")) {
                    getHelper().showMessage(R.string.login_neterror);
                } else {
                    getHelper().showMessage("2131559084：" + (errorResponse == null ? e.getMessage() : errorResponse.optInt("reason")));
                }
            }
        });

    }

    //启动登陆界面
    private void gotoLogin() {
        Intent intent = new Intent();
        intent.setClass(RegisterEmailActivity.this, LoginActivity.class);
        startActivity(intent);
        finishRegisterActivity();
    }

    /**
     * Closes every activity of the register flow, this one included, so pressing back from login
     * does not return into registration.
     */
    private void finishRegisterActivity() {
        finishActivity(RegisterPasswordActivity.class);
        finishActivity(RegisterValidateActivity.class);
        finishActivity(RegisterNameActivity.class);
        finishActivity(RegisterEmailActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //重置临时token后获取验证码
    private void getValidCode(final String token, String secret, ApiClient client) {
        // Binds the new token and secret to the shared ApiClient before the captcha request is
        // made.
        client.setToken(token, secret);
        RegisterJsonBean bean = new RegisterJsonBean();
        bean.setAccount(regName);
        bean.setToken(token);
        bean.setType(1);
        bean.setApp("your-app-id");
        // Current time in ms is sent as the code field, so each request carries a different value.
        bean.setCode("" + System.currentTimeMillis());
        // Mode 1 is set only when StringUtils.isDigital accepts regName; otherwise mode keeps the
        // bean's default.
        if (StringUtils.isDigital(regName)) {
            bean.setMode(1);
        }
        HttpApi.getInstance().requestCaptcha(RegisterEmailActivity.this, bean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..", "getMobileVerificationCode response:" + response);
                String json = response.toString();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    // On code 0 the body is parsed into RegisterJsonBean.Resp and the returned
                    // image URL is loaded into codeImg; any other code leaves the old image in
                    // place.
                    if (code == 0) {
                        Gson gson = new Gson();
                        RegisterJsonBean.Resp resp = gson.fromJson(json, RegisterJsonBean.Resp.class);
                        String img = resp.getData().getImg();
                        ImageLoader.getInstance().displayImage(img, codeImg);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int errorCode, Throwable e, String errorResponse) {

                // Failures are only logged; the user sees no message and can tap the image again
                // once the 2000 ms gap has passed.
                Log.d("dev..", "getMobileVerificationCode onFailure:" + errorResponse);
            }
        });
    }

    @Override
    public void showWaitDialog() {
        // Creates the dialog once and reuses it on later calls.
        if (progressDialog == null) {
            progressDialog = new DialogUtil().showProgressDialog(this, getString(R.string.com_wait));
        }
        progressDialog.show();
    }

    @Override
    public void dismissWaitDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * 小眼睛
     */
    private Drawable showpsdOn1;
    private Drawable showpsdOff1;
    private Drawable showpsdOn2;
    private Drawable showpsdOff2;
    /**
     * Each field gets its own show and hide drawables; bounds are set to the intrinsic size
     * because setCompoundDrawables draws nothing for a drawable without bounds.
     */
    private void initView() {
        showpsdOn1 = getResources().getDrawable(R.mipmap.com_password_show);
        showpsdOff1 = getResources().getDrawable(R.mipmap.com_password_hidden);
        showpsdOn1.setBounds(0, 0, showpsdOn1.getIntrinsicWidth(), showpsdOn1.getIntrinsicHeight());
        showpsdOff1.setBounds(0, 0, showpsdOff1.getIntrinsicWidth(), showpsdOff1.getIntrinsicHeight());
        showpsdOn2 = getResources().getDrawable(R.mipmap.com_password_show);
        showpsdOff2 = getResources().getDrawable(R.mipmap.com_password_hidden);
        showpsdOn2.setBounds(0, 0, showpsdOn2.getIntrinsicWidth(), showpsdOn2.getIntrinsicHeight());
        showpsdOff2.setBounds(0, 0, showpsdOff2.getIntrinsicWidth(), showpsdOff2.getIntrinsicHeight());
        // Focus is requested on the repeat field first, then the password field, so the password
        // field ends up focused.
        regRepeatPasswordEdit.requestFocus();
        regPasswordEdit.requestFocus();
        regPasswordEdit.setDrawableListener(drawableListener1);
        regRepeatPasswordEdit.setDrawableListener(drawableListener2);
        // Applies the initial hidden state (both flags false) with the hide icon to both fields.
        toggleShowpsd1();
        toggleShowpsd2();
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shows the captcha image whose URL came in the Intent, before any refresh.
        ImageLoader.getInstance().displayImage(url, codeImg);
    }

    /**
     * Tapping the right-hand icon of the password field flips its visibility flag and reapplies
     * the state; left taps do nothing.
     */
    EditTextDrawable.DrawableListener drawableListener1 = new EditTextDrawable.DrawableListener() {

        @Override
        public void onRight() {
            flag_showpsd1 = !flag_showpsd1;
            toggleShowpsd1();
        }

        @Override
        public void onLeft() {

        }
    };

    /**
     * Same behaviour as drawableListener1, for the repeat field.
     */
    EditTextDrawable.DrawableListener drawableListener2 = new EditTextDrawable.DrawableListener() {

        @Override
        public void onRight() {
            flag_showpsd2 = !flag_showpsd2;
            toggleShowpsd2();
        }

        @Override
        public void onLeft() {

        }
    };

    private boolean flag_showpsd1 =false;
    private boolean flag_showpsd2 =false;

    /**
     * Keeps the left, top and bottom drawables and swaps only the right one (index 2), then
     * switches between plain and masked text.
     */
    private void toggleShowpsd1() {
        if (flag_showpsd1) {
            regPasswordEdit.setCompoundDrawables(regPasswordEdit.getCompoundDrawables()[0], regPasswordEdit
                    .getCompoundDrawables()[1], showpsdOn1, regPasswordEdit.getCompoundDrawables()[3]);
            regPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            regPasswordEdit.setCompoundDrawables(regPasswordEdit.getCompoundDrawables()[0], regPasswordEdit
                    .getCompoundDrawables()[1], showpsdOff1, regPasswordEdit.getCompoundDrawables()[3]);
            regPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Moves the cursor to the end, since changing the transformation method resets the
        // selection.
        regPasswordEdit.setSelection(regPasswordEdit.getText().length());
    }

    private void toggleShowpsd2() {
        if (flag_showpsd2) {
            regRepeatPasswordEdit.setCompoundDrawables(regRepeatPasswordEdit.getCompoundDrawables()[0], regRepeatPasswordEdit
                    .getCompoundDrawables()[1], showpsdOn2, regRepeatPasswordEdit.getCompoundDrawables()[3]);
            regRepeatPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            regRepeatPasswordEdit.setCompoundDrawables(regRepeatPasswordEdit.getCompoundDrawables()[0], regRepeatPasswordEdit
                    .getCompoundDrawables()[1], showpsdOff2, regRepeatPasswordEdit.getCompoundDrawables()[3]);
            regRepeatPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Puts the cursor back at the end of the repeat field after the switch.
        regRepeatPasswordEdit.setSelection(regRepeatPasswordEdit.getText().length());
    }
}
