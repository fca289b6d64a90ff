/*
 * Runs the first registration screen: a Next button that only proceeds once the agreement box is
 * ticked, a login link, and an agreement sentence whose two linked parts open web pages. It also
 * holds a chain of network calls. requestTemporaryTokenAndRegister fetches a temporary token. It
 * then hands that token to getCaptchaCode when regName is an email address, or to getValidCode
 * when it is not. Each of those sets the token on the shared ApiClient, posts a RegisterJsonBean
 * and opens the matching next registration screen. A wait dialog is shown when the token request
 * starts, and the later callbacks of that chain are what dismiss it.
 */
package cn.sylato.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.register.RegisterEmailActivity;
import cn.sylato.activity.register.RegisterNameActivity;
import cn.sylato.activity.register.RegisterValidateActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.RegisterJsonBean;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.DialogUtil;

import com.api.ApiClient;
import com.api.HttpApi;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class Start extends BaseActivity {
    @BindView(R.id.reg_name_btn)
    public Button regBtn;
    /**
     * Opens the name step only when the agreement box is ticked; otherwise it shows a tip and
     * stays here. This screen stays on the back stack either way.
     */
    @OnClick(R.id.reg_name_btn)
    public void goNextStep() {
            if(protocolCb.isChecked()){
                startActivity(new Intent(Start.this, RegisterNameActivity.class));
            }else{
                getHelper().showMessage(R.string.register_protocol_tip);
            }
    }

    @BindView(R.id.reg_login_btn)
    public TextView regLoginBtn;
    /**
     * Starts the login screen and then closes this one, so Back from the login screen does not
     * come back here.
     */
    @OnClick(R.id.reg_login_btn)
    public void goLogin() {
        Intent intent = new Intent();
        intent.setClass(Start.this,LoginActivity.class);
        startActivity(intent);
        finishActivity();
        finish();
    }
    @BindView(R.id.protocol_tv)
    public TextView protocolTv;
    @BindView(R.id.show_protocol_cb)
    public CheckBox protocolCb;
    @BindView(R.id.web_view)
    public WebView webView;

    /**
     * These four parts are appended to protocolTv in field order: the lead-in, the terms link, the
     * joining word, then the privacy link.
     */
    private SpannableString		spanStringHead;
    private SpannableString		spanStringProtocol;
    private SpannableString		spanStringSplite;
    private SpannableString		spanStringPrivacy;

    private boolean isHttps;

    private ProgressDialog progressDialog;
    private ProgressDialog waitProgressDialog;
    /**
     * Account name that chooses the email or non-email path, goes into the request bean, and is
     * passed on as the "name" extra.
     */
    private String regName;
    /**
     * Shared client instance; the setToken calls below change the token it carries for later
     * requests.
     */
    private ApiClient client = ApiClient.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this screen in the app-wide activity list kept by ActivityManager.
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.p1);
        super.onCreate(savedInstanceState);
        initProtocolText();
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initProtocolText() {
        spanStringHead = new SpannableString(getString(R.string.register_protocol_title));
        spanStringProtocol = new SpannableString(getString(R.string.register_protocol_title_1));
        spanStringSplite = new SpannableString(getString(R.string.register_protocol_title_and));
        spanStringPrivacy = new SpannableString(getString(R.string.register_protocol_title_2));

        //修改文本框中的超链接文字颜色，并去掉下划线
        spanStringProtocol.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_skin_color));//设置文字颜色
                ds.setUnderlineText(false);//不显示下划线
            }

            @Override
            public void onClick(View widget) {
                showTermService();
            }
        }, 0, spanStringProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStringPrivacy.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_skin_color));//设置文字颜色
                ds.setUnderlineText(false);//不显示下划线
            }

            @Override
            public void onClick(View widget) {
                showPrivacy();
            }
        }, 0, spanStringPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Appending a SpannableString keeps its ClickableSpan, so the links survive being joined
        // into the TextView's text.
        protocolTv.append(spanStringHead);
        protocolTv.append(spanStringProtocol);
        protocolTv.append(spanStringSplite);
        protocolTv.append(spanStringPrivacy);
        // Without LinkMovementMethod the TextView does not dispatch taps to ClickableSpan.onClick,
        // and both links would be dead.
        protocolTv.setMovementMethod(LinkMovementMethod.getInstance());
        // A tap on the sentence flips the checkbox, so the text acts as the checkbox's label.
        protocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!protocolCb.isChecked()) {
                    protocolCb.setChecked(true);
                } else {
                    protocolCb.setChecked(false);
                }
            }
        });
    }

    /**
     * Opens WebActivity with the "url" and "title" extras. showPrivacy uses the same two keys, so
     * WebActivity reads both pages the same way.
     */
    public void showTermService() {
        String url = getString(R.string.term_service_url);
        Intent intent = new Intent(Start.this, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.register_protocol_title_1));
        startActivity(intent);
    }

    public void showPrivacy() {
        String url = getString(R.string.privacy_url);
        Intent intent = new Intent(Start.this, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.register_protocol_title_2));
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == event.ACTION_DOWN) {
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * First step of registration: asks for a temporary token and then picks the next request from
     * the form of regName. The wait dialog shown in onStart is dismissed here only on the
     * JSONObject failure path. On a 200 success it stays visible until the callback of the
     * follow-up request dismisses it.
     */
    private void requestTemporaryTokenAndRegister() {
        client.requestTemporaryToken("YOUR_APP_ID", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showWaitDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("alex..", "requestTemporaryToken response:"+response+".statusCode="+statusCode);
                if (statusCode == 200) {
                    // optString returns an empty string instead of throwing when a key is absent,
                    // so a reply without tokens still moves on to the next request.
                    String token = response.optString("Token");
                    String tokenSecret = response.optString("Token_secret");
                    if (UbiaUtil.validateEmail(regName)) {
                        getCaptchaCode(token, tokenSecret, client);
                    } else {
                        getValidCode(token, tokenSecret, client);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Log.d("alex..", "requestTemporaryToken response:"+throwable.getMessage()+".statusCode="+statusCode);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
            @Override
            public void onFailure(Throwable throwable, JSONObject response) {

                dismissWaitDialog();
                throwable.printStackTrace();
                if(throwable.getMessage() != null && throwable.getMessage().contains("certificate")){
                    getHelper().showMessage(R.string.login_neterror);
                    HttpApi.getInstance().reportFailure(Start.this,"requestTempToken",regName);
                }else if(throwable.getMessage() != null && throwable.getMessage().contains("hostname")){
                    getHelper().showMessage(R.string.login_neterror);
                }else{
                    getHelper().showMessage(getString(R.string.register_fail)+"："+ throwable.getMessage());
                }
                Log.d("alex..", "TemporaryToken onFailure:," + throwable.getMessage());
            }
        });
    }

    /**
     * Requests an image captcha for the account. The token is set on the client before the request
     * so the call carries it. The bean's code is the current time in milliseconds as a decimal
     * string. Mode is set to 1 only when StringUtils.isDigital(regName) holds; otherwise the bean
     * keeps its own default.
     */
    private void getCaptchaCode(final String token, String tokenSecret, ApiClient client) {
        client.setToken(token, tokenSecret);
        RegisterJsonBean registerJsonBean = new RegisterJsonBean();
        registerJsonBean.setAccount(regName);
        registerJsonBean.setToken(token);
        registerJsonBean.setType(1);
        registerJsonBean.setApp("YOUR_APP_ID");
        registerJsonBean.setCode(System.currentTimeMillis()+"");
        if (StringUtils.isDigital(regName)) {
            registerJsonBean.setMode(1);
        }
        HttpApi.getInstance().requestCaptcha(this,registerJsonBean,new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("alex..", "getMobileVerificationCode response:" + response);
                dismissWaitDialog();
                String responString = response.toString();
                try {
                    JSONObject jsonObject = new JSONObject(responString);
                    int code = jsonObject.getInt("code");
                    // On code 0 the captcha image string is read through Gson from data.img. It is
                    // passed on with the name and temporary token, so RegisterEmailActivity can
                    // continue with the same token.
                    if (code == 0) {
                        Gson gson = new Gson();
                        String result = gson.fromJson(responString, RegisterJsonBean.Resp.class).getData().getImg();
                        Intent intent = new Intent();
                        intent.putExtra("name", regName);
                        intent.putExtra("tempToken", token);
                        intent.putExtra("captcha", result);
                        intent.setClass(Start.this, RegisterEmailActivity.class);
                        startActivity(intent);
                    }
                    // Code 20003 means the account already exists. Codes other than 0 and 20003
                    // show nothing, but the dialog has already been dismissed.
                    if (code == 20003) {
                        getHelper().showMessage(R.string.register_exist_tip);
                    }
                } catch (Exception e) {
                    getHelper().showMessage(getString(R.string.register_fail)+"："+ e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String responseString) {
                dismissWaitDialog();
                getHelper().showMessage(getString(R.string.register_fail)+"："+ throwable.getMessage());
                Log.d("alex..", "getMobileVerificationCode onFailure:" + responseString);
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                dismissWaitDialog();
                getHelper().showMessage(getString(R.string.register_fail)+"："+ throwable.getMessage());
            }
        });
    }

    /**
     * Requests a verification code for a non-email account. Mode starts at 0 and becomes 1 when
     * StringUtils.isDigital(regName) holds, so "13800000000" is sent with mode 1 and "bob" with
     * mode 0. Unlike getCaptchaCode, no code value is set on the bean.
     */
    private void getValidCode(final String token, String tokenSecret, ApiClient client) {
        client.setToken(token, tokenSecret);
        RegisterJsonBean registerJsonBean = new RegisterJsonBean();
        registerJsonBean.setAccount(regName);
        registerJsonBean.setToken(token);
        registerJsonBean.setType(1);
        registerJsonBean.setMode(0);
        registerJsonBean.setApp("YOUR_APP_ID");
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
                Log.d("alex..", "getMobileVerificationCode response:" + response);
                dismissWaitDialog();
                if (statusCode == 200) {
                    int code = response.optInt("code");
                    if(code == 0){
                        Intent intent = new Intent();
                        // Only the name is passed here; the temporary token stays on the shared
                        // client, not in the intent.
                        intent.putExtra("name", regName);
                        intent.setClass(Start.this, RegisterValidateActivity.class);
                        startActivity(intent);
                    }else {
                        // 20000, 20003 and 10012 each get their own message. Any other non-zero
                        // code dismisses the dialog silently.
                        if (code == 20000) {
                            getHelper().showMessage(R.string.reset_account_null);
                        }
                        if (code == 20003) {
                            getHelper().showMessage(R.string.register_exist_tip);
                        }
                        if(code == 10012){
                            getHelper().showMessage(R.string.register_password_mobile_err);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String responseString) {
                dismissWaitDialog();
                getHelper().showMessage(getString(R.string.register_fail)+"："+responseString);

                if(throwable.getMessage() != null && throwable.getMessage().contains("certificate")){
                    HttpApi.getInstance().reportFailure(Start.this, "getValidCode", regName);
                }else{
                    getHelper().showMessage(getString(R.string.register_fail)+"："+ throwable.getMessage());
                }
                Log.d("alex..", "getValidCode onFailure:" + responseString+","+ throwable.getMessage()+",statusCode="+statusCode);
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                dismissWaitDialog();
                getHelper().showMessage(getString(R.string.register_fail)+"："+ throwable.getMessage());
            }
        });
    }
    @Override
    public void showWaitDialog() {
        if(progressDialog == null){
            DialogUtil du = new DialogUtil();
            progressDialog = du.showProgressDialog(this, getString(R.string.com_wait));
        }
        progressDialog.show();
    }


    @Override
    public void dismissWaitDialog() {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
