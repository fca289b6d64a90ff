/*
 * Lets the signed-in user change the account password. Three text fields are bound to layout
 * views. The modify button runs validData, and only if every check passes does it send the old and
 * new passwords with the stored token through httpClient.changePassword. A wait dialog covers the
 * request from onStart until the success or failure callback. A response code of 0 shows a success
 * message, sets RESULT_OK and closes the screen, so the caller can react to the change.
 */
package cn.sylato.activity.my.account;

import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.AccountPwdJsonBean;
import cn.sylato.soliom.R;
import cn.sylato.util.UbiaUtil;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class AccountPasswordActivity extends BaseActivity {

    @BindView(R.id.old_pwd_et)
    public EditText oldPwdEt;

    @BindView(R.id.new_pwd_et)
    public EditText newPwdEt;

    @BindView(R.id.confirm_pwd_et)
    public EditText confirmEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_password);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_account));
    }
    /**
     * Checks run in a fixed order and stop at the first failure, each showing its own message: old
     * field empty, new field empty, new and confirm differ, old entry differs from the stored
     * USER_PASSWORD config value, then UbiaUtil's login password rule. For example, an empty old
     * field with mismatched new fields reports only the empty old field.
     */
    private boolean validData(){
        if (oldPwdEt.getText().toString().length() == 0) {
            getHelper().showMessage(R.string.password_now_hint);
            return false;
        }
        if (newPwdEt.getText().toString().length() == 0) {
            getHelper().showMessage(R.string.password_new_hint);
            return false;
        }
        if (!newPwdEt.getText().toString().equals(confirmEt.getText().toString())) {
            getHelper().showMessage(R.string.password_confirm_password_toast);
            return false;
        }
        if (!oldPwdEt.getText().toString().equals(getHelper().getConfig("USER_PASSWORD"))) {
            getHelper().showMessage(R.string.password_now_error);
            return false;
        }
        if(!UbiaUtil.validateLoginPassword(newPwdEt.getText().toString())) {
            getHelper().showMessage(R.string.reset_password_tip);
            return false;
        }
        return true;
    }
    @OnClick(R.id.modify_btn)
    public void modifyPassword() {

        // Nothing is sent when validation fails; validData has already shown the reason.
        if (validData()) {
            AccountPwdJsonBean pwdJsonBean = new AccountPwdJsonBean();
            pwdJsonBean.setToken(getHelper().getConfig("TOKEN"));
            pwdJsonBean.setPwd_new(newPwdEt.getText().toString());
            pwdJsonBean.setPwd_old(oldPwdEt.getText().toString());
            httpClient.changePassword(this, pwdJsonBean, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    showWaitDialog();
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Log.d("dbg..", "modifyPwd response:" + response.toString());
                    dismissWaitDialog();
                    try {
                        // getInt throws when code is missing or not a number; the catch only
                        // prints the trace, so the dialog is closed but no message appears.
                        int code = response.getInt("code");
                        if (code == 0) {
                            getHelper().showMessage(R.string.password_modify_success);
                            setResult(RESULT_OK);
                            finish();
                        } else if(code == 20007){
                            getHelper().showMessage(R.string.password_diff);
                        } else {
                            String msg = response.optString("msg");
                            getHelper().showMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable e, String errorResponse) {
                    // The status-code variant is routed to the two-argument overload with a null
                    // body, so both failure paths close the wait dialog and show the same network
                    // error.
                    onFailure(e, (JSONObject) null);
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);
                    dismissWaitDialog();
                    getHelper().showMessage(R.string.login_neterror);
                }
            });
        }
    }
}
