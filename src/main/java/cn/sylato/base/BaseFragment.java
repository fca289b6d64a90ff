/*
 * Gives screen parts the shared tools of the app's screens: an ActivityHelper over the hosting
 * activity, one progress dialog made on first use and then reused, a runtime permission check on
 * BaseActivity's request codes, and setting a title in a given layout. The wait dialog belongs to
 * the activity passed to the first showWaitDialog call.
 */
package cn.sylato.base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.app.ProgressDialog;

import cn.sylato.soliom.R;
import cn.sylato.util.ActivityHelper;
import cn.sylato.widget.DialogUtil;

/**
 * Base of the app's fragments: the config/message helper and a wait dialog over the hosting screen.
 */
public class BaseFragment extends Fragment {
    private ActivityHelper helper;
    private ProgressDialog waitDialog;

    public ActivityHelper getHelper() {
        if (helper == null) {
            // Built once, with the activity hosting the fragment at the first call, and reused
            // afterward.
            helper = new ActivityHelper(getActivity());
        }
        return helper;
    }

    public void showWaitDialog(Activity activity) {
        // Nothing is shown for a missing or finishing activity, and no dialog is created then.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Later calls reuse this dialog even when they pass a different activity.
        if (waitDialog == null) {
            waitDialog = new DialogUtil().showProgressDialog(activity, activity.getString(R.string.com_wait));
        }
        waitDialog.show();
    }

    public void dismissWaitDialog(Activity activity) {
        // Nothing happens when no dialog was ever made or it is already hidden.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * As BaseActivity.requestPermission, for a screen part: true when granted, else asks.
     */
    public boolean requestPermission(int requestCode) {
        String permission = null;
        // Code 101 maps to the camera permission and 102 to the write permission, which is null
        // from Android 11 on; any other code leaves permission null.
        switch (requestCode) {
            case BaseActivity.CODE_FOR_CAMREA_PERMISSION:
                permission = Manifest.permission.CAMERA;
                break;
            case BaseActivity.CODE_FOR_WRITE_PERMISSION:
                permission = BaseActivity.writePermission();
                break;
            default:
                break;
        }
        // A null permission counts as granted, so unknown codes, and writing on Android 11 and
        // later, return true without asking.
        if (permission == null || getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The user's answer comes to this fragment's onRequestPermissionsResult with the same
        // request code.
        requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    /**
     * Shows title in the title bar (R.id.title) of this part's layout.
     */
    public void setTitle(String title, View layout) {
        // A null layout, or a title view that is not a TextView, leaves the screen unchanged.
        View tv = layout == null ? null : layout.findViewById(R.id.title);
        if (tv instanceof TextView) {
            ((TextView) tv).setText(title);
        }
    }
}
