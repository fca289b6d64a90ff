/*
 * Shows the signed-in user's friends in an expandable list and turns the list adapter's row
 * callbacks into server requests: deleting or verifying friends, cancelling or verifying device
 * shares, and viewing or editing share permissions. Every request carries the stored TOKEN config
 * value, and most successful changes end by reloading the list through getFriendList.
 * getFriendList fetches pages one after another into friendLists, using the page field as a shared
 * cursor, and hands the result to the adapter only after a short page arrives. Permission editing
 * is a chain: getShareDeviceInfo reads the current permissions, getPermissionsName loads the
 * permission names, and a dialog saves the choice through updatePermission.
 */
package cn.sylato.activity.my.friend;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.FriendJsonBean;
import cn.sylato.bean.json.ShareJsonBean;
import cn.sylato.soliom.R;
import cn.sylato.widget.FriendExpandListAdapter;
import cn.sylato.widget.PermissionListAdapter;

import com.api.HttpApi;
import com.cysatec.event.EventDispatcher;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered with the adapter in initView, so the adapter's row callbacks (onDel, onCancel, onPer,
 * onExpand and the verify callbacks) arrive here.
 */
public class MyFriendActivity extends  BaseActivity implements View.OnClickListener, FriendExpandListAdapter.onSwipeListener {

    /**
     * Set by MyFriendActivity_ViewBinding from R.id.friend_lv; it is null before that binding runs
     * and after unbind.
     */
    @BindView(R.id.friend_lv)
    public ExpandableListView friendLv;
    @BindView(R.id.add_btn_ll)
    public RelativeLayout addBtn;

    /**
     * 1-based page of the friend list to request next. getFriendList raises it while full pages
     * keep arriving and sets it back to 1 once a short page or an error ends the load.
     */
    private int page = 1;
    /**
     * onDel looks up friendLists by the index this adapter reports, which relies on the adapter
     * showing friendLists in the same order.
     */
    private FriendExpandListAdapter adapter;
    /**
     * One instance is reused for every permission dialog: getPermissionsName fills it with names
     * and the device uid, showSharePermissionDialog sets the checked state, and the Save button
     * reads the selection back.
     */
    private PermissionListAdapter permissionListAdapter;

    /**
     * Accumulates friends across pages; only getFriendList at page 1 clears it.
     */
    private List<FriendJsonBean.Friend> friendLists = new ArrayList<>();
    private HttpApi httpClient = HttpApi.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_friend);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_friend));
        initView();
    }

    @Override
    public void onResume(){
        // Reloads on every resume, so returning from AddFriendActivity shows the current server
        // list.
        getFriendList();
        super.onResume();
    }

    private void initView() {
        ((TextView)findViewById(R.id.add_tv)).setText(R.string.my_friend_add);
        adapter = new FriendExpandListAdapter(this);
        permissionListAdapter = new PermissionListAdapter(this);
        friendLv.setAdapter(adapter);
        adapter.setOnDelListener(this);
        addBtn.setOnClickListener(this);
    }

    /**
     * Asks the server to stop sharing deviceUid with account. Code 0 with msg "success" reloads
     * the list and shows a confirmation, and code 0 with any other msg shows that msg. A non-zero
     * code shows nothing, but the wait dialog is still dismissed.
     */
    private void unShare(String account, final String deviceUid) {
        final ShareJsonBean.UnShare unShare = (new ShareJsonBean()).new UnShare();
        unShare.setToken(getHelper().getConfig("TOKEN"));
        unShare.setDevice_uid(deviceUid);
        unShare.setAccount(account);
        httpClient.unShareDevice(this, unShare, new JsonHttpResponseHandler(){
            @Override
            public void onStart(){
                super.onStart();
                showWaitDialog();
            }
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dbg..","pauseShare response:"+response.toString());
                ShareJsonBean.UnShare.Result result = new Gson().fromJson(response.toString(), ShareJsonBean.UnShare.Result.class);
                if(result.getCode() == 0){
                    if(result.getMsg().equals("success")) {
                        getFriendList();
                        getHelper().showMessage(R.string.setting_share_cancel_success);
                    }else {
                        getHelper().showMessage(result.getMsg());
                    }
                }
                dismissWaitDialog();
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                dismissWaitDialog();
            }
        });
    }

    /**
     * Sends a decision on a friend request through handleFriend, with isVerify as the action
     * string and id naming the request. Replies are handled like deleteFriend: a non-zero code
     * shows the server msg, "success" reloads the list, and any other msg is shown.
     */
    public void verify(String isVerify, int id){
        final FriendJsonBean addVerify = new FriendJsonBean();
        addVerify.setToken(getHelper().getConfig("TOKEN"));
        addVerify.setAction(isVerify);
        addVerify.setId(id);
        httpClient.handleFriend(this, addVerify, new JsonHttpResponseHandler(){
            @Override
            public void onStart(){
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dbg..","addFriend response:"+response.toString());
                dismissWaitDialog();
                // optInt returns 0 when "code" is absent, so a reply without a code follows the
                // success branch.
                if(response.optInt("code") != 0){
                    getHelper().showMessage(response.optString("msg"));
                }else {
                    String msg = new Gson().fromJson(response.toString(), FriendJsonBean.Result.class).getMsg();
                    Log.d("dbg..","addFriend msg:"+msg);
                    if(msg.equals("success")) {
                        getFriendList();
                    }else {
                        getHelper().showMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                getHelper().showMessage(getString(R.string.login_neterror));
                dismissWaitDialog();
            }
        });
    }

    /**
     * Unlike the other requests, the wait dialog is shown before the call instead of in onStart.
     * On success it first notifies EventDispatcher, unless UbiaApplication.isOppo() is true, and
     * then reloads the list.
     */
    private void verifyShareDevice(String uuid, int isVerify){
        final ShareJsonBean.VerifyShare verify = (new ShareJsonBean()).new VerifyShare();
        verify.setToken(getHelper().getConfig("TOKEN"));
        verify.setType(isVerify);
        verify.setUuid(uuid);
        showWaitDialog();
        httpClient.verifyShare(this, verify, new JsonHttpResponseHandler(){
            @Override
            public void onStart(){
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                dismissWaitDialog();
                Log.d("dbg..","verifyShareDevice response:"+response.toString());
                ShareJsonBean.VerifyShare.Result result = new Gson().fromJson(response.toString(), ShareJsonBean.VerifyShare.Result.class);
                // A non-zero code leaves the user without any message; only the wait dialog is
                // closed.
                if((result != null) && (result.getCode() == 0)){
                    if(result.getMsg().equals("success")) {
                        if(!UbiaApplication.isOppo()){
                            EventDispatcher.getInstance().onEvent();
                        }
                        getFriendList();
                    }else {
                        getHelper().showMessage(result.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String errorResponse) {
                getHelper().showMessage(getString(R.string.login_neterror));
                dismissWaitDialog();
            }
        });
    }

    /**
     * Loads friends page by page. Each reply is appended to friendLists; if it holds exactly
     * page_num entries, page is raised and the method calls itself from the callback, so requests
     * run one after another. Example: with page_num 20 and replies of 20, 20 and 7 entries, pages
     * 1, 2 and 3 are requested, 47 friends are kept, and page returns to 1 before the adapter is
     * updated. With exactly 40 friends, page 3 is still requested and its shorter list ends the
     * loop.
     */
    private void getFriendList() {
        if(friendLists != null) {
            // Clearing only at page 1 keeps earlier pages when the method recurses for later ones.
            if (page == 1) {
                friendLists.clear();
            }
        }
        final FriendJsonBean friendJsonBean = new FriendJsonBean();
        friendJsonBean.setToken(getHelper().getConfig("TOKEN"));
        friendJsonBean.setPage(String.valueOf(page));
        httpClient.getFriendList(this, friendJsonBean, new JsonHttpResponseHandler(){
            @Override
            public void onStart(){
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                int code = response.optInt("code");
                Log.d("dbg..","getFriendList response:"+response.toString());
                if(code != 0){
                    // Resetting to 1 makes the next load start over. Pages gathered so far stay in
                    // friendLists but are not pushed to the adapter.
                    page = 1;
                    getHelper().showMessage(response.optString("msg"));
                    dismissWaitDialog();
                }else {
                    FriendJsonBean friend = new Gson().fromJson(response.toString(), FriendJsonBean.class);
                    friendLists.addAll(friend.getData().getList());

                    // A full page means there may be more: fetch the next one
                    if (friend.getData().getList().size() == friend.getData().getCount().getPage_num()) {
                        page += 1;
                        getFriendList();
                    }else{
                        page = 1;
                        updateFriendList();
                        dismissWaitDialog();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                page = 1;
                getHelper().showMessage(getString(R.string.login_neterror));
                dismissWaitDialog();
            }
        });
    }

    /**
     * Sends handleFriend with action "4" and the friend's id. A null friend still sends the
     * request, just without an id. Reply handling matches verify.
     */
    private void deleteFriend(FriendJsonBean.Friend friend) {
        final FriendJsonBean friendDel = new FriendJsonBean();
        friendDel.setToken(getHelper().getConfig("TOKEN"));
        friendDel.setAction("4");
        if(friend != null) {
            friendDel.setId(friend.getId());
        }
        httpClient.handleFriend(this, friendDel, new JsonHttpResponseHandler(){
            @Override
            public void onStart(){
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dbg..","addFriend response:"+response.toString());
                dismissWaitDialog();
                if(response.optInt("code") != 0){
                    getHelper().showMessage(response.optString("msg"));
                }else {
                    String msg = new Gson().fromJson(response.toString(), FriendJsonBean.Result.class).getMsg();
                    Log.d("dbg..","addFriend msg:"+msg);
                    if(msg.equals("success")) {
                        getFriendList();
                    }else {
                        getHelper().showMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                getHelper().showMessage(getString(R.string.login_neterror));
                dismissWaitDialog();
            }
        });
    }

    /**
     * First step of the permission chain: fetches the shared user's current permission string for
     * id. The wait dialog opened in onStart is closed here before getPermissionsName runs, and a
     * failure at this step ends the chain with a network error message.
     */
    private void getShareDeviceInfo(final int id, final String sdeviceUid) {
        final ShareJsonBean.ShareDeviceUser user = (new ShareJsonBean()).new ShareDeviceUser();
        user.setToken(getHelper().getConfig("TOKEN"));
        user.setId(id);
        httpClient.getShareDeviceUser(this, user, new JsonHttpResponseHandler(){
            @Override
            public void onStart(){
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                dismissWaitDialog();
                Log.d("dbg..","getShareDeviceInfo response:"+response.toString());
                if(response.optInt("code") != 0){
                    getHelper().showMessage(response.optString("msg"));
                }else {
                    ShareJsonBean.ShareDeviceInfo shareDeviceInfo = new Gson().fromJson(response.toString(), ShareJsonBean.ShareDeviceInfo.class);
                    // This string is carried through getPermissionsName to the dialog, where it
                    // sets the initial checked state.
                    String permissions = shareDeviceInfo.getData().getPermissions();
                    getPermissionsName(permissions, id, sdeviceUid);
                }
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                getHelper().showMessage(getString(R.string.login_neterror));
                dismissWaitDialog();
            }
        });
    }

    /**
     * Second step: loads the list of permission names, passes it and the device uid to
     * permissionListAdapter, and then opens the dialog with the permission string from step one.
     * The request itself does not carry id; id is only passed on to the dialog.
     */
    private void getPermissionsName(final String permissions, final int id, final String sdeviceUid) {
        final ShareJsonBean.SharePermission share = (new ShareJsonBean()).new SharePermission();
        share.setToken(getHelper().getConfig("TOKEN"));
        httpClient.getSharePermissions(this, share, new JsonHttpResponseHandler(){
            @Override
            public void onStart(){
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dbg..","getPermissionsName response:"+response.toString());
                dismissWaitDialog();
                if(response.optInt("code") != 0){
                    getHelper().showMessage(response.optString("msg"));
                }else {
                    List<ShareJsonBean.SharePermission.Result.Data> data = new Gson().fromJson(response.toString(), ShareJsonBean.SharePermission.Result.class).getData();
                    permissionListAdapter.setData(data,sdeviceUid);
                    showSharePermissionDialog(MyFriendActivity.this, permissions, id);
                }
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                getHelper().showMessage(getString(R.string.login_neterror));
                dismissWaitDialog();
            }
        });
    }

    /**
     * Cancel only closes the dialog. Save sends the adapter's current selection for id through
     * updatePermission, then closes. Touches outside the dialog do not dismiss it.
     */
    public void showSharePermissionDialog(Context context, String permissions, final int id) {
        final Dialog permissionDialog = new Dialog(context, R.style.Theme_Transparent);
        View permissionView = permissionDialog.getLayoutInflater().inflate(R.layout.dialog_share_permission, null);
        permissionDialog.setCanceledOnTouchOutside(false);

        permissionView.findViewById(R.id.permission_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
            }
        });
        permissionView.findViewById(R.id.permission_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePermission(permissionListAdapter.getPermission(),id);
                permissionDialog.dismiss();
            }
        });
        ListView lv = permissionView.findViewById(R.id.permission_lv);
        lv.setAdapter(permissionListAdapter);
        // Runs after setAdapter, so the list starts from the stored permission string rather than
        // from a previous dialog's choices.
        permissionListAdapter.setPermissionState(permissions);

        permissionDialog.setContentView(permissionView);
        permissionDialog.show();

        // Attributes are applied after show(). A MATCH_PARENT width with 100 px of side padding on
        // the decor view gives a centered dialog inset from both screen edges.
        Window window = permissionDialog.getWindow();
        if(window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            View decorView = window.getDecorView();
            decorView.setPadding(100,0,100,0);
            params.gravity = Gravity.CENTER;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            permissionDialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Joins the selected permissions with commas, e.g. [a, b, c] becomes "a,b,c". An empty
     * selection still sends a request, while a null list sends nothing.
     */
    private void updatePermission(List<String> permissions, int id){
        if(permissions != null) {
            StringBuilder sb = new StringBuilder();
            for(int i=0;i<permissions.size();i++){
                if(i == 0){
                    sb.append(permissions.get(i));
                }else {
                    sb.append(",");
                    sb.append(permissions.get(i));
                }
            }

            final ShareJsonBean.ShareDeviceUser user = (new ShareJsonBean()).new ShareDeviceUser();
            user.setToken(getHelper().getConfig("TOKEN"));
            user.setId(id);
            user.setPermissions(sb.toString());
            httpClient.updateShareDeviceUser(this, user, new JsonHttpResponseHandler(){
                @Override
                public void onStart(){
                    super.onStart();
                    showWaitDialog();
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Log.d("dbg..","updatePermission response:"+response.toString());
                    // Success does not reload the friend list; only a non-zero code is reported.
                    if(response.optInt("code") != 0){
                        getHelper().showMessage(response.optString("msg"));
                    }
                    dismissWaitDialog();
                }

                @Override
                public void onFailure(Throwable throwable, JSONObject errorResponse) {
                    getHelper().showMessage(getString(R.string.login_neterror));
                    dismissWaitDialog();
                }
            });
        }
    }

    /**
     * Hands friendLists to the adapter and expands every group, so all friends appear open after
     * each load.
     */
    private void updateFriendList() {
        adapter.setData(friendLists);
        int count = adapter.getGroupCount();
        for (int x = 0; x < count; x++) {
            friendLv.expandGroup(x);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }




    @Override
    public void onClick(View v) {
        // Only the add button is wired to this listener; it opens AddFriendActivity, and onResume
        // reloads the list on return.
        switch (v.getId()){
            case R.id.add_btn_ll:
                startActivity(new Intent(MyFriendActivity.this, AddFriendActivity.class));
                break;
        }
    }

    @Override
    public void onCancel(String account, String Uid) {
        unShare(account,Uid);
    }

    @Override
    public void onVerifyShare(String uuid, int type) {
        verifyShareDevice(uuid, type);
    }

    /**
     * Toggles by the current state, so a single adapter callback both opens and closes a group.
     */
    @Override
    public void onExpand(int groupPosition) {
        Log.d("dbg..FriendList","onExpand:"+friendLv.isGroupExpanded(groupPosition));
        if(friendLv.isGroupExpanded(groupPosition)){
            friendLv.collapseGroup(groupPosition);
        }else {
            friendLv.expandGroup(groupPosition);
        }
    }

    @Override
    public void onDel(int i) {
        deleteFriend(friendLists.get(i));
    }

    @Override
    public void onVerifyFriend(String cmd, int id) {
        verify(cmd, id);
    }

    @Override
    public void onPer(int id, String Uid) {
        // Starts the three-step permission chain: share info, then permission names, then the
        // dialog.
        getShareDeviceInfo(id,Uid);
    }


}
