/*
 * Runs the first step of a password reset: the user enters an account, requests a verification
 * code, types it in and moves on to ResetPasswordInputActivity. The send button checks that the
 * account is all digits or an email, then chains requestTemporaryTokenAndRegister into
 * getValidCode while updateSendButton starts a countdown driven by handler. The next button calls
 * validVerificationCode, which reads the token getValidCode stored in the shared ApiClient, so a
 * code request must come first. The mode field, set on the next click, travels to the next screen
 * as its "type" extra.
 */
package cn.sylato.activity.resetPassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.RegisterJsonBean;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.ViewPagerAdapter;

import com.api.ApiClient;
import com.api.HttpApi;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ResetPasswordMainActivity extends BaseActivity {

    @BindView(R.id.viewpager_content)
    public ViewPager viewPager;
    /**
     * Never changed from 0 in this class; the pager holds a single page.
     */
    private int currentItem = 0;        // 当前页面
    private int screenWidth;            // 屏幕宽度
    /**
     * Pages for the pager; initViewPagerView adds exactly one inflated view.
     */
    private List<View> lists = new ArrayList<>();
    private TextView validateBtn;
    /**
     * Seconds left in the resend countdown, set by updateSendButton and decremented by handler.
     */
    private int count;
    /**
     * 1 when the account is all digits, 0 otherwise; set only in the next button's handler.
     */
    private int mode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_password_reset);
        super.onCreate(savedInstanceState);
        initViewPagerView();
    }

    private ApiClient client = ApiClient.getInstance();
    /**
     * Inflates the single form page, wires its inputs through initView, then hands it to the
     * pager. initView must run before handler ticks, because handleMessage and stopCount write to
     * validateBtn, which initView assigns.
     */
    private void initViewPagerView() {
        View view = getLayoutInflater().inflate(R.layout.p7, null);
        initView(view);
        lists.add(view);
        adapter = new ViewPagerAdapter(lists);
        viewPager.setAdapter(adapter);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetPasswordMainActivity.this.finish();
            }
        });
    }

    private ViewPagerAdapter adapter;

    private void initView(View v) {
       final EditText accountEt = v.findViewById(R.id.account_et);
        validateBtn = v.findViewById(R.id.phone_validate_btn);
      final EditText validateEt = v.findViewById(R.id.phone_validate_et);


        Button button = v.findViewById(R.id.reset_phone_next_btn);
        validateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Account is lower-cased first, so the empty check and the digit/email test see
                // the same string that is sent.
                String account = UbiaUtil.lowCaseAccount(accountEt.getText().toString());
                if(account.equals("")){
                    getHelper().showMessage(R.string.reset_account_null);
                    return;
                }
                // Only all-digit or email-shaped accounts get a code; for example "13800000000"
                // passes as digits, while "abc" shows reset_mail_err and nothing is sent.
                if(StringUtils.isDigital(account)||UbiaUtil.validateEmail(account)){
                    validateEt.setFocusable(true);
                    validateEt.setFocusableInTouchMode(true);
                    validateEt.requestFocus();
                    // Sending the request and starting the countdown happen together, so the
                    // button is disabled even while the token request is still in flight.
                    requestTemporaryTokenAndRegister(account);
                    updateSendButton(account);
                }else{
                    getHelper().showMessage(R.string.reset_mail_err);
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code field is checked before the account, so with both empty the user sees
                // reset_ver_code_null.
                if(StringUtils.isEmpty(validateEt.getText().toString())){
                    getHelper().showMessage(R.string.reset_ver_code_null);
                    return;
                }
                String account = UbiaUtil.lowCaseAccount(accountEt.getText().toString());
                if(StringUtils.isEmpty(account)){
                    getHelper().showMessage(R.string.reset_account_null);
                    return;
                }
                if(StringUtils.isDigital(account)){
                    mode = 1;
                }else{
                    mode = 0;
                }
                validVerificationCode(account,validateEt.getText().toString());

            }
        });
    }

    /**
     * Each tick shows count, schedules the next tick and then decrements. From 60 the label reads
     * 60, 59 … 0; on the 0 tick stopCount re-enables the button and removes the tick just queued,
     * and count ends at -1.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            validateBtn.setText(String.format(getString(R.string.register_validate_count), count));
            handler.sendEmptyMessageDelayed(0, 1000);
            if (count == 0) {
                stopCount();
            }
            count--;
            return false;
        }
    });
    @Override
    protected void onDestroy() {
        // 倒计时每秒重发自己，界面销毁时一并取消
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Ends the countdown early or on time: re-enables sending, restores the label and drops any
     * pending tick. It is also called when the server rejects a code request.
     */
    private void stopCount()
    {
        validateBtn.setEnabled(true);
        validateBtn.setText(R.string.register_validate_send);
        handler.removeMessages(0);
    }

    //step1  first
    private void requestTemporaryTokenAndRegister(final String account) {
        client.requestTemporaryToken("YOUR_APP_ID", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("reset..", "requestTemporaryToken response:" + response+".statusCode="+statusCode);
                if (statusCode == 200) {
                    final String token = response.optString("Token");
                    final String tokenSecret = response.optString("Token_secret");
                    getValidCode(account, token, tokenSecret);
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                e.printStackTrace();
            }
        });
    }
    //step2
    private void getValidCode(String account,  String token, String tokenSecret) {
        client.setToken(token, tokenSecret);
        RegisterJsonBean bean = new RegisterJsonBean();
        bean.setAccount(account);
        bean.setToken(token);
        bean.setType(2);
        bean.setMode(mode);
        bean.setApp("YOUR_APP_ID");
        if(StringUtils.isDigital(account)){
            bean.setMode(1);
        }
        client.requestValidCode(ResetPasswordMainActivity.this, bean, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("reset..", "getMobileVerificationCode response:" + response);
                if (statusCode == 200) {
                    final int ret = response.optInt("code");
                    // Any nonzero code stops the countdown so the user can retry; only 20002,
                    // 20003 and 10012 show a message.
                    if (ret != 0) {
                        stopCount();
                        if (ret == 20002) {
                           HttpApi.showErrorCode(ResetPasswordMainActivity.this, ret);
                        } else if (ret == 20003) {
                            getHelper().showMessage(R.string.register_exist_tip);
                        }else if(ret == 10012){
                            getHelper().showMessage(R.string.login_fail_noexist);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, Throwable t, String str) {
                Log.d("reset..", "getMobileVerificationCode onFailure:" + str);
            }
        });
    }
    /**
     * Phone codes get 60 seconds and email codes 600 before the button can be pressed again; the
     * first tick fires one second later.
     */
    private void updateSendButton(String account) {
        count = 60;
        if(UbiaUtil.validateEmail(account)){
            count = 600;
        }
        validateBtn.setText(String.format(getString(R.string.register_validate_count), count));
        validateBtn.setEnabled(false);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Reuses requestValidCode, this time with the typed code and the token held by the client.
     * Server code 0 advances to the next screen; any other shows reset_validate_err.
     */
    public void validVerificationCode(String account,String code)
    {
        RegisterJsonBean bean = new RegisterJsonBean();
        bean.setAccount(account);
        bean.setToken(client.getToken());
        bean.setCode(code);
        bean.setType(2);
        bean.setApp("YOUR_APP_ID");

        client.requestValidCode(this, bean, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("reset..", "validVerificationCode response:" + response+".statusCode="+statusCode);
                if (statusCode == 200) {
                    final int ret = response.optInt("code");
                    if (ret != 0) {
                        getHelper().showMessage(getString(R.string.reset_validate_err));
                    } else {
                        goNextStep(account);
                    }
                }
            }



            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                e.printStackTrace();
                // Shows the exception message when there is no error body, otherwise the body's
                // integer "reason".
                getHelper().showMessage("21315590841："+(errorResponse == null ? e.getMessage() : errorResponse.optInt("reason")));
            }
        });
    }

    /**
     * Passes the account and mode as "account" and "type", so the next screen knows whether it is
     * a phone (1) or email (0) reset.
     */
    public void goNextStep(String account)
    {
        Intent it=new Intent(ResetPasswordMainActivity.this,ResetPasswordInputActivity.class);
        it.putExtra("account",account);
        it.putExtra("type",mode);
        startActivity(it);
    }


}
