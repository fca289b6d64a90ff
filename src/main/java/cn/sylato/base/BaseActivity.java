package cn.sylato.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import butterknife.ButterKnife;

import cn.sylato.soliom.R;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.ActivityManager;
import cn.sylato.widget.DialogUtil;

import com.api.HttpApi;

/**
 * Base of the app's screens. Subclasses call setContentView before super.onCreate, so the
 * committed _ViewBinding classes find their views when ButterKnife binds here.
 */
public class BaseActivity extends Activity {
    protected HttpApi httpClient = HttpApi.getInstance();
    protected Context context;
    private ActivityHelper helper;
    private ProgressDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        // Screens register themselves with ActivityManager; drop this one once it is gone.
        ActivityManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    public ActivityHelper getHelper() {
        if (helper == null) {
            helper = new ActivityHelper(this);
        }
        return helper;
    }

    public void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new DialogUtil().showProgressDialog(this, getString(R.string.com_wait));
        }
        waitDialog.show();
    }

    public void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Finishes this screen and removes it from the activity stack.
     */
    public void finishActivity() {
        ActivityManager.getAppManager().finishActivity(this);
    }

    /**
     * Finishes every open screen of the given class.
     */
    public void finishActivity(Class<?> cls) {
        ActivityManager.getAppManager().finishActivity(cls);
    }
}
