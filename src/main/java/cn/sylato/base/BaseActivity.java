package cn.sylato.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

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
    // request codes of requestPermission, answered in onRequestPermissionsResult
    public static final int CODE_FOR_CAMREA_PERMISSION = 101;
    public static final int CODE_FOR_WRITE_PERMISSION = 102;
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

    /**
     * True when the permission of the request code is granted; otherwise asks the user for it
     * and returns false (the answer comes to onRequestPermissionsResult with the code).
     */
    public boolean requestPermission(int requestCode) {
        String permission = null;
        switch (requestCode) {
            case CODE_FOR_CAMREA_PERMISSION:
                permission = Manifest.permission.CAMERA;
                break;
            case CODE_FOR_WRITE_PERMISSION:
                permission = writePermission();
                break;
            default:
                break;
        }
        if (permission == null || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    /**
     * Writing to shared storage needs a permission only before Android 11.
     */
    public static String writePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? Manifest.permission.WRITE_EXTERNAL_STORAGE : null;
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

    /**
     * The title bar's back button (android:onClick="back" in the layouts).
     */
    public void back(View v) {
        finish();
    }

    /**
     * Shows text at the right of the screen's title bar (the layout's right_tv).
     */
    public void setRightTitle(String text) {
        View right = findViewById(R.id.right_tv);
        if (right instanceof android.widget.TextView) {
            ((android.widget.TextView) right).setText(text);
            right.setVisibility(View.VISIBLE);
        }
    }
}
