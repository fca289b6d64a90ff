/*
 * Runs the first registration step: it reads an account name, accepts only an all-digit or
 * email-shaped value, then fetches a temporary token from the shared ApiClient. With that token it
 * asks for a captcha image for email names, or for a verification code otherwise, and opens
 * RegisterEmailActivity or RegisterValidateActivity carrying the name. The asynchronous callbacks
 * share regName and one progress dialog. The dialog is shown when the token request starts and
 * dismissed by whichever handler finishes the chain. Two helper methods open the terms and privacy
 * pages in WebActivity.
 */
package cn.sylato.activity.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.LoginActivity;
import cn.sylato.activity.WebActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.RegisterJsonBean;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.DialogUtil;

import com.api.HttpApi;
import com.api.ApiClient;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterNameActivity extends BaseActivity{

    @BindView(R.id.reg_name_edit)
    public EditText regNameEdit;
    @BindView(R.id.reg_name_btn)
    public Button regBtn;
    @BindView(R.id.reg_login_btn)
    public Button regLoginBtn;
    private boolean isHttps;

    /**
     * Singleton client shared with the other screens; getCaptchaCode and getValidCode install the
     * temporary token on it before their requests.
     */
    private ApiClient client = ApiClient.getInstance();
    /**
     * Normalised account, written by readyGetValidCode and read later by every callback, so a
     * second tap before the callbacks run changes the name they send and forward.
     */
    private String regName;

    private SpannableString spanStringProtocol;
    private SpannableString spanStringPrivacy;
    private SpannableString spanStringHead;
    private SpannableString spanStringSplite;
    /**
     * Created lazily by showWaitDialog and reused for each later request.
     */
    private ProgressDialog progressDialog;
    private ProgressDialog waitProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering here lets RegisterPasswordActivity close this screen by class once
        // registration succeeds.
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.p3);
        super.onCreate(savedInstanceState);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @OnClick(R.id.reg_name_btn)
    public void goNextStep() {
        readyGetValidCode();
    }

    @OnClick(R.id.reg_login_btn)
    public void goLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finishActivity();
    }

    /**
     * 使用条款
     */
    public void showTermService() {
        // The app id fills the placeholder in the URL template, so the template must contain
        // exactly one string format specifier.
        String url = String.format(getString(R.string.term_service_url), "exampleapp");

        Intent intent = new Intent(RegisterNameActivity.this, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.register_protocol_title_1));
        startActivity(intent);
    }


    /**
     * 隐私政策
     */
    public void showPrivacy() {
        String url = String.format(getString(R.string.privacy_url), "exampleapp");
        Intent intent = new Intent(RegisterNameActivity.this, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.register_protocol_title_2));
        startActivity(intent);
    }

    private void readyGetValidCode() {
        // The raw text is passed through UbiaUtil.lowCaseAccount before any check, so validation,
        // the requests and the forwarded extras all see the same value.
        regName = regNameEdit.getText().toString();
        regName = UbiaUtil.lowCaseAccount(regName);
        // An empty name shows the "account null" message. A non-empty name that is neither all
        // digits nor email-shaped shows the format error. For example, "abc" fails and
        // "13800000000" passes to the token request.
        if (!StringUtils.isEmpty(regName)) {
            if (StringUtils.isDigital(regName) || UbiaUtil.validateEmail(regName)) {
                requestTemporaryTokenAndRegister();
            } else {
                getHelper().showMessage(R.string.register_password_format_err);
            }
        } else {
            getHelper().showMessage(R.string.reset_account_null);
        }
    }



    /**
     * @Description:请求临时token来获取注册验证码
     */
    private void requestTemporaryTokenAndRegister() {
        client.requestTemporaryToken("exampleapp", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // The wait dialog is shown here, before the request leaves, and stays up across
                // the follow-up captcha or code request. Their handlers are the ones that dismiss
                // it.
                showWaitDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..", "requestTemporaryToken statusCode=" + statusCode);
                // Only a 200 status moves on. Email names take the captcha branch and all other
                // accepted names, the all-digit ones, take the verification-code branch.
                if (statusCode == 200) {
                    String token = response.optString("Token");
                    String token_secret = response.optString("Token_secret");

                    if (UbiaUtil.validateEmail(regName)) {
                        getCaptchaCode(token, token_secret, client);
                    }else {
                        getValidCode(token, token_secret, client);
                    }
                }

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // A failure with a JSON array body is only logged and then handed to the base
                // handler.
                Log.d("dev..", "requestTemporaryToken response:" + throwable.getMessage() + ".statusCode=" + statusCode);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                // For a JSON object failure, a message containing "certificate" or "hostname"
                // shows the generic network error. Only the "certificate" case also reports the
                // failing step and account through HttpApi. Any other failure shows the raw
                // exception message.
                dismissWaitDialog();
                throwable.printStackTrace();
                if (throwable.getMessage() != null && throwable.getMessage().contains("certificate")){
                    getHelper().showMessage(R.string.login_neterror);
                    HttpApi.getInstance().reportFailure(RegisterNameActivity.this, "requestTempToken", regName);
                }else if(throwable.getMessage() != null && throwable.getMessage().contains("hostname")){
                    getHelper().showMessage(R.string.login_neterror);
                }else {
                    getHelper().showMessage(getString(R.string.register_fail) + "：" + throwable.getMessage());
                }
                Log.d("dev..", "TemporaryToken onFailure:," + throwable.getMessage());

            }

        });
    }

    /**
     * Sends a type 1 request for a captcha through HttpApi after installing the token on the
     * client. Mode stays at the bean's default unless the name is all digits.
     */
    private void getCaptchaCode(String token, String token_secret, ApiClient client) {
        client.setToken(token, token_secret);
        RegisterJsonBean registerJsonBean = new RegisterJsonBean();
        registerJsonBean.setAccount(regName);
        registerJsonBean.setToken(token);
        registerJsonBean.setType(1);
        registerJsonBean.setApp("exampleapp");
        // The code field carries the current time in milliseconds as a decimal string.
        registerJsonBean.setCode(System.currentTimeMillis()+"");
        if (StringUtils.isDigital(regName)){
            registerJsonBean.setMode(1);
        }
        HttpApi.getInstance().requestCaptcha(this, registerJsonBean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..", "getMobileVerificationCode response:" + response);
                dismissWaitDialog();
                String jsonData = response.toString();
                try {
                    // getInt throws if "code" is missing or not an integer. The catch below turns
                    // that into the registration-failed message.
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Gson gson = new Gson();
                        // The whole body is mapped onto RegisterJsonBean.Resp and data.img is
                        // taken as the captcha address. A missing data object throws and is also
                        // caught below.
                        String captchaUrl = gson.fromJson(jsonData, RegisterJsonBean.Resp.class).getData().getImg();
                        Intent intent = new Intent();
                        intent.putExtra("name", regName);
                        // Only the token is forwarded, not token_secret; the secret stays
                        // installed on the shared client.
                        intent.putExtra("tempToken",token);
                        intent.putExtra("captcha",captchaUrl);
                        intent.setClass(RegisterNameActivity.this, RegisterEmailActivity.class);
                        startActivity(intent);
                    }
                    // These checks are independent, but only one can match a given code. A code
                    // not listed here just leaves the dialog dismissed with no message.
                    if (code == 20003) {
                        getHelper().showMessage(R.string.register_exist_tip);
                    }
                    if (code == 10005) {
                        getHelper().showMessage(R.string.register_password_format_err);
                    }
                    if (code == 10004){
                        getHelper().showMessage(R.string.chekcode_send_failure);
                    }
                } catch (Exception e) {
                    getHelper().showMessage(getString(R.string.register_fail) + "：" + e.getMessage());
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String responseString) {
                dismissWaitDialog();
                getHelper().showMessage(getString(R.string.register_fail) + "：" + throwable.getMessage());
                Log.d("dev..", "getMobileVerificationCode onFailure:" + responseString);
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                dismissWaitDialog();
                getHelper().showMessage(getString(R.string.register_fail) + "：" + throwable.getMessage());
            }
        });
    }

    private void getValidCode(String token, String token_secret, ApiClient client) {
        client.setToken(token, token_secret);
        RegisterJsonBean registerJsonBean = new RegisterJsonBean();
        registerJsonBean.setAccount(regName);
        registerJsonBean.setToken(token);
        registerJsonBean.setType(1);
        // Mode defaults to 0 and becomes 1 for all-digit names. Unlike the captcha path, this
        // request goes through ApiClient.
        registerJsonBean.setMode(0);
        registerJsonBean.setApp("exampleapp");
        if (StringUtils.isDigital(regName)) {
            registerJsonBean.setMode(1);
        }
        client.requestValidCode(this, registerJsonBean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..", "getMobileVerificationCode response:" + response);
                dismissWaitDialog();
                if (statusCode == 200) {
                    // optInt yields 0 when "code" is absent, so a 200 body without a code takes
                    // the success branch and opens the validation screen.
                    int code = response.optInt("code");
                    if (code == 10012) {
                        getHelper().showMessage(R.string.register_password_mobile_err);
                    } else if (code == 20000) {
                        getHelper().showMessage(R.string.reset_account_null);
                    } else if (code == 20003) {
                        getHelper().showMessage(R.string.register_exist_tip);
                    } else if (code == 0) {
                        // Only the name is forwarded. The validation screen relies on the token
                        // already set on the shared client.
                        Intent intent = new Intent();
                        intent.putExtra("name", regName);
                        intent.setClass(RegisterNameActivity.this, RegisterValidateActivity.class);
                        startActivity(intent);
                    }

                }

            }

            @Override
            public void onFailure(int statusCode, Throwable e, String errorResponse) {
                dismissWaitDialog();
                getHelper().showMessage(getString(R.string.register_fail) + "：" + errorResponse);
                // A "certificate" failure is reported to HttpApi with this step's name, like the
                // token-request failure above.
                if (e.getMessage() != null && e.getMessage().contains("certificate")){
                    getHelper().showMessage(R.string.login_neterror);
                    HttpApi.getInstance().reportFailure(RegisterNameActivity.this, "getValidCode", regName);
                }else {
                    getHelper().showMessage(getString(R.string.register_fail) + "：" + e.getMessage());
                }
                Log.d("dev..", "getValidCode onFailure:" + errorResponse + "," + e.getMessage() + ",statusCode=" + statusCode);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                dismissWaitDialog();
                getHelper().showMessage(getString(R.string.register_fail) + "：" + e.getMessage());
            }
        });
    }

    @Override
    public void showWaitDialog() {
        if (progressDialog == null) {
            // The dialog is built once and shown again on later calls, so repeated requests reuse
            // the same instance.
            progressDialog = new DialogUtil().showProgressDialog(this, getString(R.string.com_wait));
        }
        progressDialog.show();
    }

    @Override
    public void dismissWaitDialog() {
        // The guard makes it harmless to call this from several handlers, or before any dialog
        // exists.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets no special handling and falls through to the default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
