/*
 * Runs the last registration step: the user types a password twice, and each field's right-hand
 * icon toggles between masked and plain text. On submit the password must pass
 * UbiaUtil.validateLoginPassword and match the repeat field. A fresh temporary token is then
 * requested and used in the register call, with the account, a transformed password and an account
 * type. On code 0 the name, password and remember flag are saved to config, the login screen
 * opens, and the three registration screens are closed. The two flag_showpsd fields hold the
 * visibility state read by the toggle methods.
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
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.LoginActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.RegisterJsonBean;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.DialogUtil;
import cn.sylato.widget.EditTextDrawable;

import com.api.HttpApi;
import com.api.ApiClient;
import com.api.Base64Util;
import com.api.PasswordEncryptor;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterPasswordActivity extends BaseActivity{

    @BindView(R.id.reg_password_edit)
    public EditTextDrawable regPasswordEdit;
    @BindView(R.id.reg_repeat_password_edit)
    public EditTextDrawable regRepeatPasswordEdit;

    /**
     * Each field gets its own pair of icons. Their bounds are set in onCreate because
     * setCompoundDrawables draws only with explicit bounds.
     */
    private Drawable showpsdOn1;
    private Drawable showpsdOff1;
    private Drawable showpsdOn2;
    private Drawable showpsdOff2;
    @BindView(R.id.register_btn)
    public Button registerBtn;
    private ProgressDialog progressDialog;
    private String regName;
    private String validate;
    private ProgressDialog waitProgressDialog;
    private ApiClient mHttpClient = ApiClient.getInstance();
    private HttpApi httpApi = HttpApi.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.p5);
        super.onCreate(savedInstanceState);
        // The account name comes from the previous screen's "name" extra and is what register
        // sends.
        regName = getIntent().getStringExtra("name");
        validate = getIntent().getStringExtra("validate");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showpsdOn1 = this.getResources().getDrawable(R.mipmap.com_password_show);
        showpsdOff1 = this.getResources().getDrawable(R.mipmap.com_password_hidden);
        showpsdOn1.setBounds(0, 0, showpsdOn1.getIntrinsicWidth(), showpsdOn1.getIntrinsicHeight());
        showpsdOff1.setBounds(0, 0, showpsdOff1.getIntrinsicWidth(), showpsdOff1.getIntrinsicHeight());

        showpsdOn2 = this.getResources().getDrawable(R.mipmap.com_password_show);
        showpsdOff2 = this.getResources().getDrawable(R.mipmap.com_password_hidden);
        showpsdOn2.setBounds(0, 0, showpsdOn2.getIntrinsicWidth(), showpsdOn2.getIntrinsicHeight());
        showpsdOff2.setBounds(0, 0, showpsdOff2.getIntrinsicWidth(), showpsdOff2.getIntrinsicHeight());
        regPasswordEdit.requestFocus();
        // Calling both toggles with the flags still false starts each field masked, with the
        // hidden icon shown and the cursor at the end.
        regPasswordEdit.setDrawableListener(drawableListener1);
        regRepeatPasswordEdit.setDrawableListener(drawableListener2);
        toggleShowpsd2();
        toggleShowpsd1();
    }

    @OnClick(R.id.register_btn)
    public void startDoRegister() {
        // The password rule is checked first and then equality with the repeat field. Only when
        // both pass is the token request made.
        if (!UbiaUtil.validateLoginPassword(regPasswordEdit.getText().toString())) {
            getHelper().showMessage(R.string.reset_password_tip);
        } else if (!regPasswordEdit.getText().toString().equals(regRepeatPasswordEdit.getText().toString())) {
            getHelper().showMessage(getString(R.string.password_confirm_password_toast));
        } else if (!UbiaUtil.validateLoginPassword(regPasswordEdit.getText().toString())) {
            getHelper().showMessage(R.string.reset_password_tip);
        } else {
            requestTemporaryTokenAndRegister();
        }
    }

    private void register(String token) {
        RegisterJsonBean json = new RegisterJsonBean();
        json.setAccount(regName);
        json.setTemp_token(token);
        json.setApp("exampleapp");
        // The password is hashed with an empty second argument, Base64-encoded, turned into a
        // string and passed through the client's encrypt. Only that final value goes into the
        // request.
        json.setPassword(mHttpClient.encrypt(new String(Base64Util.encode(PasswordEncryptor.hashPassword(regPasswordEdit.getText().toString(),"")))));

        // Email-shaped names get account type 0. Every other name, the all-digit ones accepted
        // earlier, gets 1.
        if (UbiaUtil.validateEmail(regName)) {
            json.setAccount_type(0);
        } else {
            json.setAccount_type(1);
        }

        httpApi.register(RegisterPasswordActivity.this, json, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // The token request has already shown the same dialog instance, so calling this
                // again keeps one dialog rather than stacking two.
                showWaitDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                dismissWaitDialog();
                Log.d("dev..", "registerUser response:" + response.toString());
                if (response.toString() != null) {
                    // A body without "code" reads as 0 and is treated as success. Any other
                    // non-zero code is shown numerically after the failure text.
                    int code = response.optInt("code");
                    if (code == 0) {
                        getHelper().showMessage(R.string.register_success);
                        getHelper().saveConfig("LAST_USER_NAME", regName);
                        // The password is stored as typed, together with the account name and an
                        // IS_CHECKED flag set to true.
                        getHelper().saveConfig("USER_PASSWORD", regPasswordEdit.getText().toString());
                        getHelper().saveConfig("IS_CHECKED", true);
                        gotoLogin();
                    } else {
                        getHelper().showMessage(getString(R.string.register_fail) + "：" + code);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, throwable, errorResponse);
                dismissWaitDialog();
                getHelper().showMessage(getString(R.string.register_fail) + "：" + throwable.getMessage());
            }
        });
    }


    /**
     * @Description:请求临时token来获取注册验证码
     */
    private void requestTemporaryTokenAndRegister() {
        mHttpClient.requestTemporaryToken("exampleapp", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showWaitDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..", "requestTemporaryToken statusCode=" + statusCode);
                // Only a 200 status goes on to register. Only the Token value is used; the secret
                // is not read here.
                if (statusCode == 200) {
                    String token = response.optString("Token");

                    register(token);
                }

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Log.d("dev..", "requestTemporaryToken response:" + throwable.getMessage() + ".statusCode=" + statusCode);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                dismissWaitDialog();
                throwable.printStackTrace();
                // A "certificate" failure shows the network error without reporting it. Anything
                // else shows the raw exception message.
                if (throwable.getMessage() != null && throwable.getMessage().contains("certificate")){
                    getHelper().showMessage(R.string.login_neterror);
                }else {
                    getHelper().showMessage(getString(R.string.register_fail) + "：" + throwable.getMessage());
                }
                Log.d("dev..", "TemporaryToken onFailure:," + throwable.getMessage());
            }

        });
    }


    private void gotoLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finishRegisterActivity();
    }

    /**
     * Closes this screen and the two earlier registration screens by class after the login screen
     * has been started.
     */
    private void finishRegisterActivity() {
        finishActivity(RegisterPasswordActivity.class);
        finishActivity(RegisterValidateActivity.class);
        finishActivity(RegisterNameActivity.class);
    }

    @Override
    public void showWaitDialog() {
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
     * Each right-icon tap flips the first field's flag and reapplies it. Taps on the left icon are
     * ignored.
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

    /**
     * Both fields start masked; only the drawable listeners change these flags.
     */
    private boolean flag_showpsd2 = false;
    private boolean flag_showpsd1 = false;

    private void toggleShowpsd2() {
        // The left, top and bottom drawables are kept and only the right icon is swapped.
        // HideReturnsTransformationMethod shows the text and PasswordTransformationMethod masks
        // it.
        if (flag_showpsd2) {
            //showpsd
            regRepeatPasswordEdit.setCompoundDrawables(regRepeatPasswordEdit.getCompoundDrawables()[0], regRepeatPasswordEdit.getCompoundDrawables()[1], showpsdOn2, regRepeatPasswordEdit.getCompoundDrawables()[3]);
            regRepeatPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            regRepeatPasswordEdit.setCompoundDrawables(regRepeatPasswordEdit.getCompoundDrawables()[0], regRepeatPasswordEdit.getCompoundDrawables()[1], showpsdOff2, regRepeatPasswordEdit.getCompoundDrawables()[3]);
            regRepeatPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // After the swap the cursor is placed at the end of the text, so typing continues after
        // the existing characters.
        regRepeatPasswordEdit.setSelection(regRepeatPasswordEdit.getText().length());
    }

    private void toggleShowpsd1() {
        if (flag_showpsd1) {
            //showpsd
            regPasswordEdit.setCompoundDrawables(regPasswordEdit.getCompoundDrawables()[0], regPasswordEdit.getCompoundDrawables()[1], showpsdOn1, regPasswordEdit.getCompoundDrawables()[3]);
            regPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            regPasswordEdit.setCompoundDrawables(regPasswordEdit.getCompoundDrawables()[0], regPasswordEdit.getCompoundDrawables()[1], showpsdOff1, regPasswordEdit.getCompoundDrawables()[3]);
            regPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Same cursor placement as the repeat field, applied to the first password field.
        regPasswordEdit.setSelection(regPasswordEdit.getText().length());
    }

}
