/*
 * Shows who a device, identified by the "uid" intent extra, is shared with, and lets the user
 * revoke a share or edit a sharee's permissions. Each onResume fetches the sharee list from the
 * server into userList, and initData pushes it to the count text, the list adapter and the device
 * name. Tapping a row first fetches the available permissions, then opens a dialog seeded with
 * that row's permission string; saving sends the chosen permissions and refetches the list.
 * Revoking from a row button also refetches on success, and the share button opens
 * ShareConfigActivity for the same uid.
 */
package cn.sylato.activity.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.base.BaseActivity;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.json.ShareJsonBean;
import cn.sylato.soliom.R;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.widget.PermissionListAdapter;
import cn.sylato.widget.ShareListAdapter;

import com.api.HttpApi;
import com.cysatec.DeviceInfo2;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.fragment.MainCameraFragment;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareListActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.share_btn)
    public Button shareBtn;
    @BindView(R.id.shared_lv)
    public ListView shareLv;
    @BindView(R.id.device_name_tv)
    public TextView deviceNameTv;
    @BindView(R.id.shared_tv)
    public TextView sharedTv ;

    /**
     * Filled in initData only when a device matching uid is found; otherwise it stays null.
     */
    private DeviceInfo deviceInfo;
    private ShareListAdapter shareListAdapter;
    /**
     * Shared by getPermissionsName and the permission dialog: it gets the permission choices
     * before the dialog opens, and its selection is read back when Save is pressed.
     */
    private PermissionListAdapter permissionListAdapter;

    private HttpApi client = HttpApi.getInstance();
    /**
     * Row positions from the list view and from UnshareClickListener index into this list, so it
     * must hold the same entries the adapter shows; getShareUser replaces it wholesale and
     * initData hands it to the adapter.
     */
    List<ShareJsonBean.ShareDeviceUser.Result.Data> userList = new ArrayList<>();
    private ShareConfigActivity.RoleType roleType;
    /**
     * Device uid from the launching intent; if it is null, initData skips setting the device name.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.p32);
        super.onCreate(savedInstanceState);
        shareBtn.setOnClickListener(this);

        uid = getIntent().getStringExtra("uid");
        Log.d("dev..","share:" + uid);
        setTitle(getString(R.string.setting_share_manager));
        initView();
    }

    private void initView(){
        // Each row button gets an UnshareClickListener, which revokes the share for that row.
        shareListAdapter = new ShareListAdapter(this, new UnshareClickListener());
        permissionListAdapter = new PermissionListAdapter(this);
        shareLv.setAdapter(shareListAdapter);
        shareLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position maps straight into userList, e.g. tapping the third row reads the
                // permission string and record id of userList.get(2).
                String permission = userList.get(position).getPermissions();
                int id = userList.get(position).getId();
                Log.d("dev..", "getPermissionsState：" +  permission);
                getPermissionsName(permission, id);
            }
        });

    }

    @Override
    public void onResume() {
        // Refetching on every resume keeps the list current after returning from
        // ShareConfigActivity, where a new share may have been added.
        getShareUser();
        super.onResume();
    }

    /**
     * Asks the server to revoke to_user_account's access to deviceUid, using the stored token.
     */
    private void unShare(String to_user_account, String deviceUid){
        ShareJsonBean json = new ShareJsonBean();
        ShareJsonBean.UnShare unShare = json.new UnShare();
        unShare.setToken(getHelper().getConfig("TOKEN"));
        unShare.setDevice_uid(deviceUid);
        unShare.setAccount(to_user_account);
        client.unShareDevice(this, unShare, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..","pauseShare response:"+response.toString());
                dismissWaitDialog();
                ShareJsonBean.UnShare.Result result = new Gson().fromJson(response.toString(), ShareJsonBean.UnShare.Result.class);
                // Only code 0 with msg "success" counts as revoked: the local list is emptied, a
                // confirmation is shown and the list is refetched. Code 0 with any other msg shows
                // that msg, and other codes only close the wait dialog.
                if (result.getCode() == 0){
                    if (result.getMsg().equals("success")) {
                        userList.clear();
                        getHelper().showMessage(R.string.setting_share_cancel_success);
                        getShareUser();
                    }else {
                        getHelper().showMessage(result.getMsg());
                    }
                }
            }
            @Override
            public void onFailure(Throwable error, JSONObject content) {
                dismissWaitDialog();
            }
        });

    }

    //重新通过服务器获取
    private void getShareUser(){
        // Fetches the sharee list for uid with the stored token; the wait dialog stays up until
        // the finally block below dismisses it.
        ShareJsonBean json = new ShareJsonBean();
        ShareJsonBean.ShareDeviceUser shareDeviceUser = json.new ShareDeviceUser();
        shareDeviceUser.setDevice_uid(uid);
        shareDeviceUser.setToken(getHelper().getConfig("TOKEN"));
        client.getShareDeviceUsers(this, shareDeviceUser, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..","getShareUser response:" + response.toString());
                try {
                    // A nonzero code is treated as an invalid token and shows the token dialog
                    // instead of the list.
                    if (response.optInt("code") == 0){
                        ShareJsonBean.ShareDeviceUser.Result result =  new Gson().fromJson(response.toString(), ShareJsonBean.ShareDeviceUser.Result.class);;
                        if (result.getMsg().equals("success")){
                            // The parsed data replaces userList rather than merging with it, so
                            // rows removed on the server disappear here.
                            userList = result.getData();
                            initData();
                        }else {
                            getHelper().showMessage(result.getMsg());
                        }
                    }else {
                        DialogHelper.getInstance().showTokenInvalidDialog(ShareListActivity.this);
                    }

                } catch (Exception e) {
                    // Any exception while parsing or showing the data, for example a null msg,
                    // falls back to showing the raw msg field, and the screen is closed whether or
                    // not that field could be read.
                    try {
                        String msg = response.getString("msg");
                        getHelper().showMessage(msg);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } finally {
                        finish();
                    }
                } finally {
                    // Runs on every path through onSuccess, including the fallback that finishes
                    // the activity.
                    dismissWaitDialog();
                }
            }
            @Override
            public void onFailure(Throwable error, JSONObject content) {
                dismissWaitDialog();
            }
        });
    }

    /**
     * 显示当前权限的dialog
     */
    public void showSharePermissionDialog(Context context, String permission, int id){
        // Save sends the adapter's current selection for share record id, and Cancel only closes
        // the dialog; touches outside the dialog do not close it.
        final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);;

        LayoutInflater inflater = dialog.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_share_permission, null);
        dialog.setCanceledOnTouchOutside(false);
        dialogView.findViewById(R.id.permission_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.permission_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePermission(permissionListAdapter.getPermission(), id);
                dialog.dismiss();
            }
        });

        ListView listView = dialogView.findViewById(R.id.permission_lv);
        listView.setAdapter(permissionListAdapter);
        // The state is set after the adapter is attached, and the adapter already holds the
        // choices loaded by getPermissionsName, so the checked entries reflect permission.
        permissionListAdapter.setPermissionState(permission);
        dialog.setContentView(dialogView);
        dialog.show();

        // Layout attributes are applied after show(). The dialog spans the full width minus 100 px
        // of decor padding on each side, e.g. 880 px of content on a 1080 px wide screen, centred
        // and as tall as its content.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            View decorView = window.getDecorView();
            int padding = 100;
            decorView.setPadding(padding, 0, padding, 0);
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialog.getWindow().setAttributes(lp);
        }

    }

    /**
     * Loads the full set of permission choices into permissionListAdapter, together with this
     * device's uid, and only then opens the dialog, so the dialog never shows an empty list. role
     * is the tapped sharee's current permission string and id is their share record.
     */
    private void getPermissionsName(String role, int id){
        ShareJsonBean json = new ShareJsonBean();
        ShareJsonBean.SharePermission permission = json.new SharePermission();
        permission.setToken(getHelper().getConfig("TOKEN"));
        httpClient.getSharePermissions(this, permission, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..","getPermissionsName response:" + response.toString());
                dismissWaitDialog();

                // On a nonzero code the server msg is shown and no dialog opens.
                if (response.optInt("code") != 0) {
                    getHelper().showMessage(response.optString("msg"));
                } else {
                    ShareJsonBean.SharePermission.Result result =
                            new Gson().fromJson(response.toString(), ShareJsonBean.SharePermission.Result.class);
                    List<ShareJsonBean.SharePermission.Result.Data> permissionsList = result.getData();
                    permissionListAdapter.setData(permissionsList, uid);
                    showSharePermissionDialog(ShareListActivity.this, role, id);
                }
            }

            @Override
            public void onFailure(Throwable error, JSONObject content) {
                dismissWaitDialog();
            }
        });
    }
    /**
     * Joins the selected permissions with commas and sends them for share record id. For example,
     * [a, b, c] gives "a,b,c" and an empty list gives ""; a null list sends nothing.
     */
    private void updatePermission(List<String> permission, int id){
        if (permission != null){
            StringBuilder permissionStr = new StringBuilder();

            for (int i = 0; i < permission.size(); i ++){
                if (i == 0){
                    permissionStr.append(permission.get(i));
                } else{
                    permissionStr.append(",");
                    permissionStr.append(permission.get(i));
                }
            }
            ShareJsonBean json = new ShareJsonBean();
            ShareJsonBean.ShareDeviceUser shareDeviceUser = json.new ShareDeviceUser();
            shareDeviceUser.setToken(getHelper().getConfig("TOKEN"));
            shareDeviceUser.setId(id);
            shareDeviceUser.setPermissions(permissionStr.toString());

            httpClient.updateShareDeviceUser(ShareListActivity.this, shareDeviceUser, new JsonHttpResponseHandler(){
                @Override
                public void onStart() {
                    super.onStart();
                    showWaitDialog();
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Log.d("dev..","updatePermission response:" + response.toString());
                    dismissWaitDialog();
                    if (response.optInt("code") != 0) {
                        getHelper().showMessage(response.optString("msg"));
                    } else {
                        // A successful update refetches the list so the row reflects the new
                        // permissions.
                        getShareUser();
                    }
                }

                @Override
                public void onFailure(Throwable error, JSONObject content) {
                    dismissWaitDialog();
                }
            });
        }

    }


    private void setPermission(String permission){
        permissionListAdapter.setPermissionState(permission);
    }

    private void setPermission(){
        switch (roleType) {
            case ADMIN:
                permissionListAdapter.setPermissionState(SharedPreferencesMaganger.getAdminPermission(this));
                break;
            case USER:
                permissionListAdapter.setPermissionState(SharedPreferencesMaganger.getUserPermission(this));
                break;
            case GUEST:
                permissionListAdapter.setPermissionState(SharedPreferencesMaganger.getGuestPermission(this));
                break;
            case CUSTER:
                permissionListAdapter.setPermissionState(SharedPreferencesMaganger.getCustomPermission(this));
                break;
            default:
                break;
        }
    }

    private void initData(){
        // The count text shows how many sharees came back, e.g. "0" for an empty list.
        sharedTv.setText(String.valueOf(userList.size()));
        shareListAdapter.setData(userList);
        if (uid != null){
            // The device name comes from the cameras already known to MainCameraFragment; if none
            // matches uid, the name text is left unchanged.
            DeviceInfo2 deviceInfo2 = MainCameraFragment.findDeviceByUid(uid);
            if (deviceInfo2 != null) {
                deviceInfo = deviceInfo2.info;
                deviceNameTv.setText(deviceInfo.nickName);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // shareBtn is the only view registered with this listener, so any click here opens
        // ShareConfigActivity for the same uid.
        startActivity(new Intent(ShareListActivity.this,
                ShareConfigActivity.class).putExtra("uid", uid));
    }

    class UnshareClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // The clicked view's tag must be its row position as an Integer. That position picks
            // the sharee account and device uid from userList for the revoke request.
            int position = (Integer) view.getTag();
            String deviceUid = userList.get(position).getDevice_uid();
            String userName = userList.get(position).getTo_user_account();
            unShare(userName, deviceUid);
        }
    }
}
