/*
 * Second register step: it runs a countdown on the resend button, lets the user ask for a new
 * code, and checks the entered code with the server before opening RegisterPasswordActivity with
 * the account name and code. A resend takes two chained requests: a temporary token is fetched,
 * getValidCode stores it in the shared ApiClient singleton, and then the code request uses it.
 * Checking the code reads the token back from the same client, so it uses whatever token the
 * client last held. The countdown lives in count and the handler, which reschedules itself each
 * second until count reaches 0; onDestroy drops any pending tick.
 */
package cn.sylato.activity.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.RegisterJsonBean;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.api.ApiClient;
import com.api.HttpApi;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class RegisterValidateActivity extends BaseActivity {
    @BindView(R.id.reg_validate_edit)
    public EditText regValidateEdit;
    @BindView(R.id.reg_validate_btn)
    public Button validBtn;
    @BindView(R.id.reg_validate_count_btn)
    public Button sendValidBtn;
    @BindView(R.id.reg_validate_tip_tv)
    public TextView mValidCode;
    private ProgressDialog progressDialog;

    /**
     * Seconds left on the resend countdown; updateSendButton resets it and each handler tick
     * lowers it by one.
     */
    private int count = 60;
    private String regName;
    private String tempToken;

    private ApiClient client = ApiClient.getInstance();

    /**
     * Each tick shows count and schedules the next tick a second later. When count is 0 it
     * re-enables the button, restores its label and removes the tick it just scheduled, which ends
     * the loop. Count is lowered after it is shown, so 60 shows at start and again on the first
     * tick, then 59, 58, down to 0, leaving count at -1.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            sendValidBtn.setText(String.format(
                    getString(R.string.register_validate_count), count));
            handler.sendEmptyMessageDelayed(0, 1000);
            if (count == 0) {
                sendValidBtn.setEnabled(true);
                sendValidBtn.setText(R.string.register_validate_send);
                handler.removeMessages(0);
            }
            count--;
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.p4);
        super.onCreate(savedInstanceState);
        // The "name" extra is the account that both requests send and that the tip text shows.
        regName = getIntent().getStringExtra("name");
        mValidCode.setText(String.format(getString(R.string.register_validate_send_tip),regName));
        // The countdown starts on entry without sending any request here; only the resend button
        // triggers one.
        updateSendButton();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 重新发送验证码
     */
    @OnClick(R.id.reg_validate_count_btn)
    public void getVerificationCode() {
        readyGetValidCode();
    }

    /**
     * 检验验证码 并跳到下一个界面
     */
    @OnClick(R.id.reg_validate_btn)
    public void validVerificationCode() {
        // An empty code shows a message and sends nothing.
        if (TextUtils.isEmpty(regValidateEdit.getText().toString())) {
            getHelper().showMessage(R.string.reset_ver_code_null);
            return;
        }
        RegisterJsonBean registerBean = new RegisterJsonBean();
        registerBean.setAccount(regName);
        // Reads the token last stored in the shared ApiClient, for example by getValidCode after a
        // resend.
        registerBean.setToken(client.getToken());
        registerBean.setCode(regValidateEdit.getText().toString());
        registerBean.setType(1);
        registerBean.setApp("exampleapp");
        client.requestValidCode(this, registerBean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showWaitDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                dismissWaitDialog();
                Log.d("dbg..", "validVerificationCode response:" + response + ".statusCode=" + statusCode);
                // Only status 200 with code 0 moves on. Other codes go to HttpApi.showErrorCode, and
                // other statuses just close the dialog.
                if (statusCode == 200) {
                    int code = response.optInt("code");
                    if (code != 0) {
                        HttpApi.showErrorCode(RegisterValidateActivity.this, code);
                    } else {
                        goNextStep();
                        return;
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                e.printStackTrace();
                dismissWaitDialog();
                getHelper().showMessage("2131559084：" + e.getMessage());
            }
        });
    }

    /**
     * 跳转到输入密码界面
     */
    public void goNextStep() {
        Intent intent = new Intent();
        intent.putExtra("name", regName);
        // The code entered here travels on with the name as the "validate" extra; this activity is
        // not finished and stays on the back stack.
        intent.putExtra("validate", regValidateEdit.getText().toString());
        intent.setClass(this, RegisterPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Resets count by account kind: 600 seconds when UbiaUtil.validateEmail accepts regName, 60
     * otherwise. It then shows that value, disables the button until the tick with count 0, and
     * queues the first tick.
     */
    private void updateSendButton() {
        //根据是手机号还是邮箱改变重新发送按钮状态
        if (UbiaUtil.validateEmail(regName))
            this.count = 600;
        else
            this.count = 60;
        sendValidBtn.setText(String.format(getString(R.string.register_validate_count), count));
        sendValidBtn.setEnabled(false);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    private void requestTemporaryTokenAndRegister() {
        client.requestTemporaryToken("exampleapp", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(
                    int statusCode, JSONObject response) {
                Log.d("dbg..", "requestTemporaryToken statusCode=" + statusCode);
                // Only a 200 reply moves on; its Token and Token_secret feed the code request, and
                // other statuses end silently.
                if (statusCode == 200) {
                    String token = response.optString("Token");
                    String token_secret = response.optString("Token_secret");
                    getValidCode(token, token_secret, client);
                    tempToken = token;
                }
            }

            @Override
            public void onFailure(
                    Throwable error, JSONObject errorResponse) {
                error.printStackTrace();
                dismissWaitDialog();
                // A message containing "hostname" is treated as no network; otherwise the server's
                // reason or the exception text is shown.
                if (error.getMessage() != null && error.getMessage().contains("hostname")) {
                    getHelper().showMessage(R.string.login_neterror);
                } else {
                    getHelper().showMessage("2131559084：" + (errorResponse == null ? error.getMessage() : errorResponse.optInt("reason")));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops the pending tick so the handler does not touch the button after the activity is
        // destroyed.
        handler.removeMessages(0);
        super.onDestroy();
    }

    private void getValidCode(String token, String token_secret, ApiClient client) {
        // Stores the temporary pair in the shared client, which later requests, including
        // validVerificationCode, read back.
        client.setToken(token, token_secret);
        RegisterJsonBean registerBean = new RegisterJsonBean();
        registerBean.setAccount(regName);
        registerBean.setToken(token);
        registerBean.setType(1);
        registerBean.setMode(0);
        registerBean.setApp("exampleapp");
        // Mode defaults to 0 and becomes 1 when StringUtils.isDigital accepts the account; type 1
        // and the app name match the check request.
        if (StringUtils.isDigital(regName)) {
            registerBean.setMode(1);
        }
        client.requestValidCode(this, registerBean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dbg..", "getMobileVerificationCode response:" + response);
                // Whatever msg the server returns is shown, whatever its status or code.
                getHelper().showMessage(response.optString("msg"));
            }

            @Override
            public void onFailure(int statuesCode, Throwable error, String content) {
                Log.d("dbg..", "getMobileVerificationCode onFailure:" + content);
            }
        });
    }

    private void readyGetValidCode() {
        //倒计时
        updateSendButton();
        requestTemporaryTokenAndRegister();
    }
}
