package cn.sylato.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.sylato.base.BaseActivity;
import cn.sylato.bean.User;
import cn.sylato.manager.UserManager;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;

/**
 * The home screen after login. It shows the signed-in account; the camera, cloud and account
 * tabs join it later.
 */
public class MainActivity extends BaseActivity {
    /** Whether the account tab shows its badge. */
    public boolean isShowBadge = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        TextView userTv = (TextView) findViewById(R.id.main_user_tv);
        userTv.setText(String.format(getString(R.string.main_signed_in), getHelper().getConfig("LAST_USER_NAME")));
    }

    /**
     * Signs the user out: the stored token is dropped, the account and a remembered password
     * stay for the next login.
     */
    public static void logoutBack() {
        User user = UserManager.getInstance().getUser();
        user.setUserToken(null);
        user.setUserTokenSecret(null);
        UserManager.getInstance().setUser(user);
    }
}
