/*
 * Last step of a password reset. Each of the two password fields gets a right-side eye icon that
 * toggles it between masked and plain text, and the confirm button sends the new password for the
 * account named in the intent. A request goes out only if UbiaUtil.validateLoginPassword accepts
 * the first field and both fields match. When the reply text contains "success", the password is
 * written into the current UserManager user and a dialog opens whose OK closes this screen and
 * ResetPasswordMainActivity.
 */
package cn.sylato.activity.resetPassword;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sylato.base.BaseActivity;
import cn.sylato.bean.User;
import cn.sylato.bean.json.AccountPwdJsonBean;
import cn.sylato.manager.UserManager;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.EditTextDrawable;

import com.cysatec.dialog.DialogHelper;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class ResetPasswordInputActivity extends BaseActivity {
    @BindView(R.id.password_et)
    public EditTextDrawable passwordEt;
    @BindView(R.id.password_confirm_et)
    public EditTextDrawable passwordConfirmEt;
    @BindView(R.id.reset_password_btn)
    public Button passwordConfirmBtn;
    private String account;
    private int type;

    /**
     * Each field has its own on/off pair, loaded separately in initView, so the two fields never
     * share a Drawable instance.
     */
    private Drawable showpsdOff1, showpsdOn1, showpsdOff2, showpsdOn2;

    /**
     * Only a tap on the right drawable does anything: it flips the field's flag and redraws its
     * icon and masking.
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
     * False means masked, so both fields start masked.
     */
    private boolean flag_showpsd1 = false;
    private boolean flag_showpsd2 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.reset_password_input);
        super.onCreate(savedInstanceState);
        setTitle(R.string.login_reset);
        initView();
    }

    private void initView() {
        showpsdOn1 = getResources().getDrawable(R.mipmap.com_password_show);
        showpsdOff1 = getResources().getDrawable(R.mipmap.com_password_hidden);
        // setCompoundDrawables draws with the bounds already set, so each icon gets its intrinsic
        // size here; without bounds it would not show.
        showpsdOn1.setBounds(0, 0, showpsdOn1.getIntrinsicWidth(), showpsdOn1.getIntrinsicHeight());
        showpsdOff1.setBounds(0, 0, showpsdOff1.getIntrinsicWidth(), showpsdOff1.getIntrinsicHeight());
        showpsdOn2 = getResources().getDrawable(R.mipmap.com_password_show);
        showpsdOff2 = getResources().getDrawable(R.mipmap.com_password_hidden);
        showpsdOn2.setBounds(0, 0, showpsdOn2.getIntrinsicWidth(), showpsdOn2.getIntrinsicHeight());
        showpsdOff2.setBounds(0, 0, showpsdOff2.getIntrinsicWidth(), showpsdOff2.getIntrinsicHeight());
        passwordEt.requestFocus();
        passwordEt.setDrawableListener(drawableListener1);
        passwordConfirmEt.setDrawableListener(drawableListener2);
        // With both flags false, these calls apply the hidden icon and the password mask before
        // any input.
        toggleShowpsd2();
        toggleShowpsd1();
    }

    @OnClick(R.id.reset_password_btn)
    public void resetPassword() {
        // The checks run in order, format first and then equality; only the first failing one is
        // reported.
        if (!UbiaUtil.validateLoginPassword(passwordEt.getText().toString())) {
            getHelper().showMessage(R.string.reset_password_tip);
        } else if (!passwordEt.getText().toString().equals(passwordConfirmEt.getText().toString())) {
            getHelper().showMessage(R.string.password_confirm_password_toast);
        } else {
            AccountPwdJsonBean accountpwdBean = new AccountPwdJsonBean();
            // Account and type are read from the intent only at submit time; type defaults to 0
            // when the extra is missing.
            account = getIntent().getStringExtra("account");
            type = getIntent().getIntExtra("type", 0);
            accountpwdBean.setAccount(account);
            accountpwdBean.setType(type);
            accountpwdBean.setPassword(passwordEt.getText().toString());
            // Lower-casing and removing spaces leaves this app name unchanged.
            accountpwdBean.setApp("exampleapp".toLowerCase().replace(" ",""));
            httpClient.resetPassword(this, accountpwdBean, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    showWaitDialog();
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Log.d("dbg..", "resetPassword response:" + response.toString());
                    dismissWaitDialog();
                    // Success is decided by a substring search over the whole reply text, not by a
                    // status or code field; any other reply shows its msg.
                    if (response.toString().contains("success")) {
                        savePassword();//保存用户密码
                        showSuccessDialog();
                    } else {
                        getHelper().showMessage(response.optString("msg"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable e, String errorResponse) {
                    // The string-body failure forwards to the JSON one, so both failure kinds
                    // close the dialog and show the same network error.
                    onFailure(e, (JSONObject) null);
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    dismissWaitDialog();
                    getHelper().showMessage(R.string.login_neterror);
                }
            });
        }
    }

    /**
     * 保存用户密码
     */
    private void savePassword() {
        // Overwrites the password on the user UserManager currently holds and stores that user
        // back.
        User user = UserManager.getInstance().getUser();
        user.setUserPassword(passwordEt.getText().toString());
        UserManager.getInstance().setUser(user);
    }

    /**
     * 重置密码成功
     */
    private void showSuccessDialog() {
        DialogHelper.getInstance().showDialog(ResetPasswordInputActivity.this,
                getString(R.string.password_reset_success), getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishResetPasswordActivity();
                    }
                });
    }

    private void finishResetPasswordActivity() {
        // Closes the first reset screen and then this one through the base class's finishActivity.
        finishActivity(ResetPasswordMainActivity.class);
        finishActivity(ResetPasswordInputActivity.class);
    }

    /**
     * 再次输入密码方法
     */
    private void toggleShowpsd2() {
        if (flag_showpsd2) {
            // Indices 0, 1 and 3 are the left, top and bottom drawables, kept as they are; only
            // the right one is swapped.
            passwordConfirmEt.setCompoundDrawables(passwordConfirmEt.getCompoundDrawables()[0],
                    passwordConfirmEt.getCompoundDrawables()[1], showpsdOn2, passwordConfirmEt.getCompoundDrawables()[3]);
            passwordConfirmEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordConfirmEt.setCompoundDrawables(passwordConfirmEt.getCompoundDrawables()[0],
                    passwordConfirmEt.getCompoundDrawables()[1], showpsdOff2, passwordConfirmEt.getCompoundDrawables()[3]);
            passwordConfirmEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Puts the cursor back at the end of the text after the mask change.
        passwordConfirmEt.setSelection(passwordConfirmEt.getText().length());
    }

    private void toggleShowpsd1() {
        if (flag_showpsd1) {
            passwordEt.setCompoundDrawables(passwordEt.getCompoundDrawables()[0],
                    passwordEt.getCompoundDrawables()[1], showpsdOn1, passwordEt.getCompoundDrawables()[3]);
            passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEt.setCompoundDrawables(passwordEt.getCompoundDrawables()[0],
                    passwordEt.getCompoundDrawables()[1], showpsdOff1, passwordEt.getCompoundDrawables()[3]);
            passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Same steps as toggleShowpsd2, for the first field with its own flag and icon pair.
        passwordEt.setSelection(passwordEt.getText().length());
    }
}
