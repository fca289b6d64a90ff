/*
 * Confirmation screen shown after a reset mail is sent. Its single OK button, bound through
 * ResetPasswordSendMail_ViewBinding, closes both this screen and ResetPasswordMainActivity, so the
 * user lands on whatever screen opened the reset flow.
 */
package cn.sylato.activity.resetPassword;

import android.os.Bundle;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;

public class ResetPasswordSendMail extends BaseActivity {
    @BindView(R.id.ok_btn)
    public Button okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.reset_password_sendmail);
        super.onCreate(savedInstanceState);
    }

    @OnClick(R.id.ok_btn)
    public void gotoLogin(){
        finishResetPasswordActivity();
    }
    /**
     * 结束注册、密码修改页面
     */
    private void finishResetPasswordActivity() {
        finishActivity(ResetPasswordMainActivity.class);
        finishActivity(ResetPasswordSendMail.class);
    }


}
