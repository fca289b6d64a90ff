/*
 * Lets the user share the device named by the "uid" intent extra with another account under a
 * role, and edit the permissions kept for each role. On start it pages through the server's friend
 * list. Tapping a friend, or typing an account and pressing next, swaps the input panel for the
 * role panel. A role button sets roleType and sends a share request built from the local device
 * record and that role's stored permission string. A preview button loads the server's permission
 * list into a dialog whose save stores a comma-joined list for the role and sets isModyfy.
 */
package cn.sylato.activity.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.base.BaseActivity;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.json.FriendJsonBean;
import cn.sylato.bean.json.ShareJsonBean;
import cn.sylato.soliom.R;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.FriendListAdapter;
import cn.sylato.widget.PermissionListAdapter;

import com.api.HttpApi;
import com.cysatec.DeviceInfo2;
import com.cysatec.db.DeviceDao;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every clickable view in the layout routes through onClick below, except friend list items, which
 * have their own listener set in initView.
 */
public class ShareConfigActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.share_admin_btn)
    public LinearLayout shareAdminBtn;
    @BindView(R.id.share_family_btn)
    public LinearLayout shareFamilyBtn;
    @BindView(R.id.share_visitor_btn)
    public LinearLayout shareVisitorBtn;
    @BindView(R.id.share_custom_btn)
    public LinearLayout shareCustomBtn;
    @BindView(R.id.share_next_btn)
    public Button shareNextBtn;
    @BindView(R.id.share_account_et)
    public EditText shareAccountEt;
    @BindView(R.id.share_user_tip)
    public TextView shareUserTv;
    @BindView(R.id.friend_lv)
    public ListView friendLv;

    /**
     * Device uid from the launching intent; used for the local device lookup, for the share
     * request and when filling the permission adapter.
     */
    private String uid;
    /**
     * One-based friend list page; raised while pages come back full, reset to 1 after the last
     * page, and a call made at 1 clears friendLists first.
     */
    private int page = 1;
    /**
     * Set by any save in the permission dialog and never cleared in this class; once true, admin,
     * user and guest shares are sent with an empty role name.
     */
    private boolean isModyfy;

    /**
     * Holds the friends of every page fetched so far; item clicks index into it by position, so it
     * has to match what the adapter shows.
     */
    private List<FriendJsonBean.Friend> friendLists = new ArrayList<>();

    private FriendListAdapter friendListAdapter;

    private PermissionListAdapter permissionListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initView then calls methods on the
        // @BindView fields, so they must be bound by the time it runs.
        setContentView(R.layout.p33);
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("uid");
        setTitle(getString(R.string.setting_share_manager));
        initView();
        initData();

    }

    private void initView() {
        shareNextBtn.setOnClickListener(this);
        shareAdminBtn.setOnClickListener(this);
        shareFamilyBtn.setOnClickListener(this);
        shareVisitorBtn.setOnClickListener(this);
        shareCustomBtn.setOnClickListener(this);
        // For Russian, German, French and Italian the four permission preview buttons are hidden;
        // otherwise each opens the permission dialog through getPermissions.
        if (Locale.getDefault().getLanguage().equals("ru") || Locale.getDefault().getLanguage().equals("de") || Locale.getDefault().getLanguage().equals("fr") || Locale.getDefault().getLanguage().equals("it")) {
            findViewById(R.id.show_admin_per_btn).setVisibility(View.GONE);
            findViewById(R.id.show_user_per_btn).setVisibility(View.GONE);
            findViewById(R.id.show_guset_per_btn).setVisibility(View.GONE);
            findViewById(R.id.show_custer_per_btn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.show_admin_per_btn).setOnClickListener(this);
            findViewById(R.id.show_user_per_btn).setOnClickListener(this);
            findViewById(R.id.show_guset_per_btn).setOnClickListener(this);
            findViewById(R.id.show_custer_per_btn).setOnClickListener(this);
        }
        friendLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                findViewById(R.id.share_input_ll).setVisibility(View.GONE);
                findViewById(R.id.share_permission_ll).setVisibility(View.VISIBLE);
                String s = String.format(getString(R.string.setting_share_user_role), friendLists.get(pos).getFriend_account());
                shareAccountEt.setText(friendLists.get(pos).getFriend_account());
                shareUserTv.setText(friendLists.get(pos).getFriend_account());
            }
        });
        // Both adapters are created here; initData attaches the friend adapter, while the
        // permission adapter is reused by each dialog the preview buttons open.
        friendListAdapter = new FriendListAdapter(this);
        permissionListAdapter = new PermissionListAdapter(this);
    }

    private void initData() {
        friendLv.setAdapter(friendListAdapter);
        // page is still 1 here, so the request starts from an empty list.
        getFriendList();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_next_btn:
                // The account is lowercased before the empty check; the field keeps the typed text
                // and sharePermission lowercases it again when sending.
                String account = shareAccountEt.getText().toString();
                account = UbiaUtil.lowCaseAccount(account);
                if (account.equals("")) {
                    getHelper().showMessage(R.string.setting_share_user_hint);
                } else {
                    findViewById(R.id.share_input_ll).setVisibility(View.GONE);
                    findViewById(R.id.share_permission_ll).setVisibility(View.VISIBLE);
                    shareUserTv.setText(account);
                }
                break;
            case R.id.share_admin_btn:
                // Role buttons set roleType first because sharePermission reads it to choose the
                // permission string and role name.
                roleType = RoleType.ADMIN;
                sharePermission();
                break;
            case R.id.share_family_btn:
                roleType = RoleType.USER;
                sharePermission();
                break;
            case R.id.share_visitor_btn:
                roleType = RoleType.GUEST;
                sharePermission();
                break;
            case R.id.share_custom_btn:
                roleType = RoleType.CUSTER;
                sharePermission();
                break;
            // Preview buttons set roleType so that setPermission and savePermission in the dialog
            // read and write that role's preference.
            case R.id.show_admin_per_btn:
                roleType = RoleType.ADMIN;
                getPermissions();
                break;
            case R.id.show_user_per_btn:
                roleType = RoleType.USER;
                getPermissions();
                break;
            case R.id.show_guset_per_btn:
                roleType = RoleType.GUEST;
                getPermissions();
                break;
            case R.id.show_custer_per_btn:
                roleType = RoleType.CUSTER;
                getPermissions();
                break;
        }
    }

    /**
     * Null until one of the role or preview buttons is clicked; each of its switches is reached
     * only after such a click.
     */
    private RoleType roleType;

    /**
     * Each value pairs one role button with one preview button and one stored permission
     * preference; CUSTER goes with share_custom_btn.
     */
    enum RoleType {
        ADMIN, USER, GUEST, CUSTER
    }

    /**
     * Cancel closes without storing; save hands the adapter's checked list to savePermission and
     * closes. setPermission fills the checked state from storage before the dialog shows, and
     * touches outside it do not dismiss it.
     */
    public void showSharePermissionDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);

        LayoutInflater inflater = dialog.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_share_permission, null);
        dialog.setCanceledOnTouchOutside(false);
        TextView cancelBtn = view.findViewById(R.id.permission_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView saveBtn = view.findViewById(R.id.permission_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePermission(permissionListAdapter.getPermission());
                dialog.dismiss();
            }
        });

        ListView permissionLv = view.findViewById(R.id.permission_lv);
        permissionLv.setAdapter(permissionListAdapter);
        setPermission();
        dialog.setContentView(view);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // 100 pixels of padding on each side with a MATCH_PARENT width leaves the dialog 200
            // pixels narrower than the screen and centred.
            window.getDecorView().setPadding(100, 0, 100, 0);
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Joins the list with commas, e.g. ["a", "b", "c"] becomes "a,b,c" and an empty list stores
     * ""; a null list stores nothing, but isModyfy is still set.
     */
    private void savePermission(List<String> checkList) {
        if (checkList != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < checkList.size(); i++) {
                if (i == 0) {
                    builder.append(checkList.get(i));
                } else {
                    builder.append(",");
                    builder.append(checkList.get(i));
                }
            }

            switch (roleType) {
                case ADMIN:
                    SharedPreferencesMaganger.setAdminPermission(this, builder.toString());
                    break;
                case USER:
                    SharedPreferencesMaganger.setUserPermission(this, builder.toString());
                    break;
                case GUEST:
                    SharedPreferencesMaganger.setGuestPermission(this, builder.toString());
                    break;
                case CUSTER:
                    SharedPreferencesMaganger.setCustomPermission(this, builder.toString());
                    break;
                default:
                    break;
            }
        }
        isModyfy = true;
    }

    /**
     * Sends nothing, and shows no message, when the device has no local record or that record has
     * no info. Otherwise the request carries the token, the lowercased account, the uid, the
     * device's view account and password, and the role's permission string.
     */
    private void sharePermission() {
        DeviceDao deviceDao = new DeviceDao(this);
        DeviceInfo2 deviceInfo2 = deviceDao.getDevice(uid);
        Log.d("ShareConfig", "sharePermission=" + deviceInfo2);
        if (deviceInfo2 != null) {
            DeviceInfo deviceInfo = deviceInfo2.info;
            if (deviceInfo != null) {
                ShareJsonBean.Share shareBean = new ShareJsonBean().new Share();
                shareBean.setToken(getHelper().getConfig("TOKEN"));
                String account = shareAccountEt.getText().toString();
                shareBean.setAccount(UbiaUtil.lowCaseAccount(account));
                shareBean.setDevice_uid(uid);
                shareBean.setLogin_id(deviceInfo.viewAccount);
                shareBean.setLogin_pwd(deviceInfo.viewPassword);
                // The custom role sends only its permission string and no role name; the other
                // roles also send a role name unless isModyfy is set.
                if (roleType == RoleType.CUSTER) {
                    shareBean.setPermissions(SharedPreferencesMaganger.getCustomPermission(this));
                } else {
                    switch (roleType) {
                        case ADMIN:
                            shareBean.setPermissions(SharedPreferencesMaganger.getAdminPermission(this));
                            shareBean.setRole_name("admin");
                            break;
                        case USER:
                            shareBean.setPermissions(SharedPreferencesMaganger.getUserPermission(this));
                            shareBean.setRole_name("user");
                            break;
                        case GUEST:
                            shareBean.setPermissions(SharedPreferencesMaganger.getGuestPermission(this));
                            shareBean.setRole_name("guest");
                            break;
                        default:
                            break;
                    }
                    if (isModyfy) {
                        shareBean.setRole_name("");
                    }
                }

                // The wait dialog opens in onStart and is closed in both onSuccess and onFailure.
                httpClient.requestShareDevice(this, shareBean, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog();
                    }

                    @Override
                    public void onSuccess(int i, JSONObject response) {
                        Log.d("ShareConfig", "shareDevice response:" + response.toString());
                        dismissWaitDialog();
                        // Code 0 ends the screen. 20001 and 20002 go to HttpApi.showErrorCode,
                        // and 10009 reports a repeated share. Any other code only closes the wait
                        // dialog.
                        int code = response.optInt("code");
                        if (code == 0) {
                            getHelper().showMessage(getString(R.string.setting_share_permission_success));
                            finish();
                        } else {
                            if (code == 20002 || code == 20001) {
                                HttpApi.showErrorCode(ShareConfigActivity.this, code);
                            }
                            if (code == 10009) {
                                getHelper().showMessage(getString(R.string.share_repeat));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, JSONObject response) {
                        dismissWaitDialog();
                    }
                });
            }
        }
    }

    /**
     * Copies the stored permission string for the current role into the adapter; called from the
     * dialog after setData has supplied the permission list.
     */
    private void setPermission() {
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

    /**
     * Fetches the full permission list with the token. On code 0 the body is parsed with Gson and
     * its code is checked again before the adapter gets the data and the dialog opens; any other
     * code shows the server's msg, and a failure only closes the wait dialog.
     */
    private void getPermissions() {
        ShareJsonBean.SharePermission sharePermissionBean = new ShareJsonBean().new SharePermission();
        sharePermissionBean.setToken(getHelper().getConfig("TOKEN"));
        httpClient.getSharePermissions(this, sharePermissionBean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int i, JSONObject response) {
                Log.d("ShareConfig", "getPermissions response:" + response.toString());
                dismissWaitDialog();
                int code = response.optInt("code");
                if (code == 0) {
                    Gson gson = new Gson();
                    ShareJsonBean.SharePermission.Result result = gson.fromJson(response.toString(), ShareJsonBean.SharePermission.Result.class);
                    if (result.getCode() == 0) {
                        List<ShareJsonBean.SharePermission.Result.Data> permissionLists = result.getData();
                        // setData must run before the dialog opens, since the dialog's
                        // setPermission marks checked entries in whatever list the adapter already
                        // holds.
                        permissionListAdapter.setData(permissionLists, uid);
                        showSharePermissionDialog(ShareConfigActivity.this);
                    }
                } else {
                    getHelper().showMessage(response.optString("msg"));
                }
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject response) {
                dismissWaitDialog();
            }
        });
    }

    /**
     * Requests one page and calls itself for the next while pages come back full. With page_num
     * 20, pages of 20 and then 7 leave 27 friends in the adapter; a total of exactly 40 needs a
     * third request that returns 0 before it stops. The wait dialog opened by each onStart is
     * closed only at the end or on an error.
     */
    private void getFriendList() {
        // Later pages skip the clear so that they append to the earlier ones.
        if (friendLists != null && page == 1) {
            friendLists.clear();
        }
        FriendJsonBean friendJsonBean = new FriendJsonBean();
        friendJsonBean.setToken(getHelper().getConfig("TOKEN"));
        friendJsonBean.setPage(page + "");
        httpClient.getFriendList(this, friendJsonBean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int i, JSONObject response) {
                int code = response.optInt("code");
                if (code == 0) {
                    Gson gson = new Gson();
                    FriendJsonBean friendBean = gson.fromJson(response.toString(), FriendJsonBean.class);
                    friendLists.addAll(friendBean.getData().getList());
                    // a full page means more friends may follow, so fetch the next page
                    if (friendBean.getData().getList().size() == friendBean.getData().getCount().getPage_num()) {
                        ShareConfigActivity.this.page++;
                        getFriendList();
                    } else {
                        // Resetting to 1 makes the next getFriendList call start over with an
                        // empty list.
                        page = 1;
                        friendListAdapter.setData(friendLists);
                        dismissWaitDialog();
                    }

                } else {
                    // On a non-zero code the friends gathered so far stay in friendLists but are
                    // not given to the adapter.
                    dismissWaitDialog();
                    getHelper().showMessage(response.optString("msg"));
                }
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject response) {
                dismissWaitDialog();
            }
        });
    }


}
