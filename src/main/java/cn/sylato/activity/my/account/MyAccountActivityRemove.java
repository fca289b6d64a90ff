/*
 * Removes the signed-in account in two server calls through HttpApi's deregister. The remove
 * button sends action 1 with the stored token, and on success a code dialog is shown. That
 * dialog's confirm button reads the entered code into valicode and sends action 2. A successful
 * action 2 logs out through MainActivity, sets RESULT_OK and finishes, and the safety screen
 * passes that result on. Error codes are read differently for each action.
 */
package cn.sylato.activity.my.account;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.OnClick;

import cn.sylato.activity.MainActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.DeregisterBean;
import cn.sylato.soliom.R;
import cn.sylato.util.StringUtils;

import com.api.HttpApi;
import com.cysatec.dialog.DialogHelper;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class MyAccountActivityRemove extends BaseActivity {
    /**
     * sendTv and validataEt are set only when the code dialog reports its views, so they stay null
     * until the first successful action 1.
     */
    private TextView sendTv;
    private EditText validataEt;
    private HttpApi mHttpClient = HttpApi.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_account_remove);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_account_cancel));
    }
    /**
     * Null during action 1; filled from the code dialog before action 2 is sent.
     */
    private String valicode;

    @OnClick(R.id.remove_btn)
    public void removeAccount(){
        deregisterAccount(1);
    }

    /**
     * Action 1 asks for a code and action 2 confirms with valicode; one handler serves both, so
     * action must be final to be read inside the callbacks.
     */
    private void deregisterAccount(final int action){
        String token = getHelper().getConfig("TOKEN");
        DeregisterBean deregisterBean = new DeregisterBean();
        deregisterBean.setToken(token);
        deregisterBean.setAction(action);
        deregisterBean.setCode(valicode);
        mHttpClient.deregister(this, deregisterBean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showWaitDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                dismissWaitDialog();
                Log.d("dbg..", "removeAccount response=" + response.toString());
                try {
                    int code = response.getInt("code");
                    // For action 2, codes 10008 and 10004 get their own message or token dialog,
                    // and other codes show the generic failure with the code appended, such as
                    // ":42"; for action 1, codes 20010 and 10004 are special and any other code
                    // shows the validation error string.
                    if(code!=0){
                        if(action == 2){
                            if(code == 10008){
                                getHelper().showMessage(getString(R.string.reset_validate_err));
                            }else if(code == 10004){
                                DialogHelper.getInstance().showTokenInvalidDialog(MyAccountActivityRemove.this);
                            }else {
                                getHelper().showMessage(getString(R.string.my_account_cancel_filed)+":" + code);
                            }
                        }else {
                            if(code == 20010){
                                getHelper().showMessage(getString(R.string.account_degister_password_tip));
                            }else if(code == 10004){
                                DialogHelper.getInstance().showTokenInvalidDialog(MyAccountActivityRemove.this);
                            }else {
                                getHelper().showMessage(getString(R.string.reset_validate_err));
                            }
                        }

                    }else {
                        if(action == 2){
                            getHelper().showMessage(R.string.success);
                            DialogHelper.getInstance().dismiss();
                            MainActivity.logoutBack();
                            setResult(RESULT_OK);
                            finish();
                        }else {
                            // The confirm listener sends action 2 only when the entered code is
                            // non-empty, and it can be pressed again after an error; the init
                            // listener fills the hint with LAST_USER_NAME.
                            DialogHelper.getInstance().showCodeDialog(MyAccountActivityRemove.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    valicode = validataEt.getText().toString();
                                    if(!StringUtils.isEmpty(valicode)) {
                                        deregisterAccount(2);
                                    }else {
                                        getHelper().showMessage(R.string.reset_ver_code_null);
                                    }
                                }
                            }, new DialogHelper.DialogInitListener() {
                                @Override
                                public void onDialogCreated(TextView s, EditText e) {
                                    sendTv = s;
                                    String name = getHelper().getConfig("LAST_USER_NAME");
                                    String hint = String.format(getString(R.string.register_validate_send_tip),
                                            name);
                                    sendTv.setText(hint);
                                    validataEt = e;
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // A missing or non-numeric code lands here after the wait dialog is already
                    // closed.
                    e.printStackTrace();
                    getHelper().showMessage(R.string.my_account_cancel_filed);
                }
                super.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // The wait dialog is closed before the generic failure message, for either action.
                dismissWaitDialog();
                super.onFailure(e, errorResponse);
                getHelper().showMessage(R.string.my_account_cancel_filed);
            }
        });
    }

}
