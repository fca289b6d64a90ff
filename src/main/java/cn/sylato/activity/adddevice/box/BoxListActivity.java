/*
 * Shows the user's boxes (repeaters) as an expandable list, each group a box and each child a
 * doorbell attached to it, and lets the user connect to, configure and delete boxes and their
 * bells. The list is loaded from the web server into the shared DeviceRegistry.tempDevices and
 * mirrored into the local DeviceDao. Expanding a group connects that box. Its state callback asks
 * the box to refresh, and the relay-list reply rebuilds that box's bells. Callbacks from the
 * device layer post what codes to uiHandler, and uiHandler touches the dialogs and adapter, so
 * every redraw goes through message 0. boxDevice holds the box most recently expanded, clicked or
 * chosen, and the bell actions act on it.
 */
package cn.sylato.activity.adddevice.box;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.base.BaseActivity;
import cn.sylato.bean.BoxBell;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.soliom.R;
import cn.sylato.widget.BoxListAdapter;
import cn.sylato.widget.DialogUtil;

import com.api.ApiClient;
import com.api.HttpApi;
import com.cysatec.DeviceInfo2;
import com.cysatec.db.DeviceDao;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.event.ConnectionCallback;
import com.cysatec.event.DeviceCallbackListener;
import com.cysatec.event.DeviceCallbackManager;
import com.cysatec.event.DeviceEventManager;
import com.cysatec.registry.DeviceRegistry;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.IOTC.Packet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Box列表
 */
public class BoxListActivity extends BaseActivity implements BoxListAdapter.onSwipeListener, ConnectionCallback,
        DeviceCallbackListener {

    @BindView(R.id.box_lv)
    public ExpandableListView boxLv;
    @BindView(R.id.empty_tip_tv)
    public TextView emptyTipTv;
    /**
     * Shared API helper; only the device-list request uses it, while deletes go through ApiClient.
     */
    private HttpApi newHttpClient = HttpApi.getInstance();
    public BoxListAdapter adapter;
    /**
     * The current box. It is null until the list loads or a group is chosen, and each bell action
     * acts on whatever it points to at that moment.
     */
    private DeviceInfo2 boxDevice;
    private DeviceDao deviceDB;
    private String password;
    /**
     * Built with no Looper, so it runs on the thread that creates the activity, the main thread.
     * Callback threads can post here safely. Message 0 closes the wait dialog and rebinds the
     * adapter to tempDevices, message 1 shows a connection failure, and message 2 shows the wait
     * dialog.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismissWaitDialog();
                    adapter.setData(DeviceRegistry.tempDevices);
                    break;
                case 1:
                    dismissWaitDialog();
                    getHelper().showMessage(R.string.connection_fail);
                    break;
                case 2:
                    showWaitDialog();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_box_list);
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setTitle(getString(R.string.add_repeater_list));
        adapter = new BoxListAdapter(this);
        boxLv.setAdapter(adapter);
        adapter.setOnDelListener(this);
        // Expanding a box that is not connected starts its connection behind a wait dialog. Its
        // bells then arrive through the state and IO-control callbacks. A connected box with no
        // bells yet is asked to refresh instead.
        boxLv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                boxDevice = DeviceRegistry.tempDevices.get(groupPosition);
                if (!boxDevice.connected) {
                    showWaitDialog();
                    boxDevice.connect();
                } else {
                    if (boxDevice.bells.size() == 0) {
                        boxDevice.events.refresh();
                    }
                }
            }
        });
        // A child whose bellName is null is the placeholder row added when a box has fewer than 8
        // bells. Clicking it opens the QR-code add screen for that box's uid, and onActivityResult
        // refreshes the box afterwards. Real bells do nothing here.
        boxLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                boxDevice = DeviceRegistry.tempDevices.get(groupPosition);
                if (DeviceRegistry.tempDevices.get(groupPosition).bells.get(childPosition).bellName == null) {
                    Intent intent = new Intent(BoxListActivity.this, BoxQrCodeAddActivity.class);
                    intent.putExtra("uid", boxDevice.uid);
                    startActivityForResult(intent, 0);
                }
                return false;
            }
        });
    }

    /**
     * 只保留本地已登记且属于当前盒子的门铃，其余节点删除
     */
    private void checkBellList() {
        // It walks every registered device against every bell of boxDevice. A bell is kept once
        // for each device that matches both its uid and the box, and removeBell is sent for every
        // non-matching pair. So with two registered devices, a bell matching one of them is kept
        // once but still gets one removeBell call.
        List<BoxBell> temp = new ArrayList<>();
        for (DeviceInfo2 deviceInfo : DeviceRegistry.devices) {
            for (BoxBell boxBell : boxDevice.bells) {
                if (deviceInfo.uid.equals(boxBell.bellUid) && deviceInfo.info.belong.equals(boxDevice.uid)) {
                    temp.add(boxBell);
                } else {
                    boxDevice.events.removeBell(boxBell.bellUid);
                }
            }
        }
        boxDevice.bells = temp;
        adapter.setData(DeviceRegistry.tempDevices);
    }

    @Override
    public void onResume() {
        // Registration happens on every resume, so callbacks reach this screen again after it
        // returns to the front; onDestroy removes it. Message 0 then redraws the list from the
        // shared tempDevices.
        DeviceEventManager.getInstance().register(this);
        DeviceCallbackManager.getInstance().register(this);
        uiHandler.sendEmptyMessage(0);
        super.onResume();
    }

    /**
     * The DAO must exist before the load, because a successful load clears and refills it.
     */
    private void initData() {
        deviceDB = new DeviceDao(this);
        loadMyCameraListFromWebServer();
    }

    /**
     * Asks the server to delete uid. On code 0 with clearCloud true it reloads the list and
     * deletes the local row. With clearCloud false it only hides the local row. Code 10010 and
     * transport failures show the removal-failed message. Any other code is silent.
     */
    private void deleteDevice(final String uid, final boolean clearCloud) {
        final ApiClient client = ApiClient.getInstance();
        DeviceListJsonBean jsonBean = new DeviceListJsonBean();
        jsonBean.setToken(client.getToken());
        jsonBean.setClear_cloud(0);
        jsonBean.setUid(uid);
        client.deleteDevice(this, jsonBean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                dismissWaitDialog();
                String json = response.toString();
                Log.d("guo..delete", json);
                if (json != null) {
                    int code = response.optInt("code");
                    if (code == 0) {
                        if (clearCloud) {
                            loadMyCameraListFromWebServer();
                            deviceDB.deleteDevice(uid);
                        } else {
                            deviceDB.hideDevice(uid);
                        }
                    } else if (code == 10010) {
                        getHelper().showMessage(getString(R.string.remove_camera_failed));
                    }
                } else {
                    getHelper().showMessage(getString(R.string.remove_camera_failed));
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String responseString) {
                onFailure(error, (JSONObject) null);
            }

            @Override
            public void onFailure(Throwable error, JSONObject obj) {
                dismissWaitDialog();
                getHelper().showMessage(getString(R.string.remove_camera_failed));
            }
        });
    }

    /**
     * Fetches page 1 of type-1 devices with the stored TOKEN, showing the wait dialog until a
     * reply or failure arrives.
     */
    private void loadMyCameraListFromWebServer() {
        String token = getHelper().getConfig("TOKEN");
        DeviceListJsonBean josnBean = new DeviceListJsonBean();
        DeviceListJsonBean.DeviceList deviceList = josnBean.new DeviceList();
        deviceList.setPage(1);
        deviceList.setToken(token);
        deviceList.setType(1);

        showWaitDialog();
        newHttpClient.getDeviceList(this, deviceList, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset.
                String response = new String(responseBody);
                dismissWaitDialog();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String json = jsonObj.toString();
                    Log.d("guo..getMyDeviceList", json);
                    int code = jsonObj.optInt("code");
                    if (code == 0) {
                        Gson gson = new Gson();
                        // The whole reply is parsed again with Gson into the typed result. The
                        // JSONObject above is used only to read code.
                        DeviceListJsonBean.DeviceList.Result result = gson.fromJson(json, DeviceListJsonBean.DeviceList.Result.class);
                        if (result.getData() != null) {
                            // Both the shared list and the local table are emptied before
                            // refilling, so a reply with data but a null list leaves the screen
                            // and database empty.
                            DeviceRegistry.tempDevices.clear();
                            deviceDB.clearDevices();
                            List<DeviceListJsonBean.DeviceList.Result.DData.DList> dlist = result.getData().getList();
                            if (dlist != null) {
                                for (int i = 0; i < dlist.size(); i++) {
                                    String did = dlist.get(i).getDevice_uid();
                                    String dname = dlist.get(i).getName();
                                    String password = dlist.get(i).getCam_pwd();
                                    String account = dlist.get(i).getCam_user();
                                    String location = dlist.get(i).getLocation();
                                    int zoneid = dlist.get(i).getZone_id();
                                    int familyId = dlist.get(i).getFamily();
                                    // A fresh DeviceInfo2 is built for each entry, and any bells
                                    // it starts with are cleared so only relay-list replies fill
                                    // them.
                                    DeviceInfo2 info2 = new DeviceInfo2(BoxListActivity.this, did, password, true);
                                    info2.bells.clear();
                                    info2.uid = did;
                                    info2.info.nickName = dname;
                                    info2.info.viewAccount = account;
                                    info2.info.viewPassword = password;
                                    info2.info.UID = did;
                                    info2.info.location = location;
                                    info2.info.zoneid = zoneid;
                                    info2.info.familyId = familyId;
                                    DeviceRegistry.tempDevices.add(info2);
                                    deviceDB.saveDevice(dname, did, password, location, zoneid, familyId);
                                }
                            }
                            // An empty result swaps the list for the empty tip. Otherwise the
                            // first box becomes current and, if not connected, starts connecting
                            // with its group expanded.
                            if (DeviceRegistry.tempDevices.size() == 0) {
                                boxLv.setVisibility(View.GONE);
                                emptyTipTv.setVisibility(View.VISIBLE);
                            } else {
                                boxDevice = DeviceRegistry.tempDevices.get(0);
                                if (!boxDevice.connected) {
                                    showWaitDialog();
                                    boxDevice.connect();
                                    boxLv.expandGroup(0);
                                }
                            }
                            uiHandler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissWaitDialog();
                }
                super.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                Log.d("guo..getMyDeviceList", error.getMessage());
                dismissWaitDialog();
            }
        });

    }

    /**
     * Builds an ApiClient from the stored access and refresh tokens in config.
     */
    private ApiClient getHttpToken() {
        String access_token = getHelper().getConfig("TOKEN");
        String refresh_token = getHelper().getConfig("TOKEN_SECRET");
        return new ApiClient(access_token, refresh_token);
    }


    @Override
    public void DeviceLoginCallbackToUiInterface(String uid, byte[] result, String info) {

    }

    /**
     * Only state changes for the current box are acted on. States 3, 4 and 5 cancel a pending
     * failure message and trigger a refresh of the box's bells. Any other state disconnects the
     * box and closes the wait dialog.
     */
    @Override
    public void DeviceStateCallbackToUiInterface(final String uid, final int state) {
        // Until the list has loaded there is no current box.
        if (boxDevice != null && uid.equals(boxDevice.uid)) {
            switch (state) {
                case 3:
                case 4:
                case 5:
                    uiHandler.removeMessages(1);
                    if (uid.equals(boxDevice.uid)) {
                        boxDevice.events.refresh();
                    }
                    break;
                default:
                    uiHandler.removeMessages(1);
                    boxDevice.disconnect();
                    dismissWaitDialog();
                    break;
            }
        }
    }

    @Override
    public void IOCtrlResultCallback(int sessionId, int trunkId, int avIOCTRLDEFType, byte[] data, int dataSize) {
        // 35: 中继设备列表应答
        if (avIOCTRLDEFType == DeviceInfo2.IOTYPE_RELAY_LIST_RESP) {
            // The reply holds the bell count at byte 4 and, from byte 8, a 192-byte table of up to
            // 8 entries of 24 bytes each. In each entry, bytes 0 to 19 hold the uid text and bytes
            // 22 and 23 hold a little-endian short status.
            byte bellCount = data[4];
            byte[] repeaterList = new byte[192];//192,每项24*8=192
            byte[] deviceUid = new byte[20];
            System.arraycopy(data, 8, repeaterList, 0, repeaterList.length);
            // The list belongs to the box whose session sent it, which need not be the current
            // (last expanded) box.
            DeviceInfo2 box = null;
            for (DeviceInfo2 d : DeviceRegistry.tempDevices) {
                if (d.getSessionId() == sessionId) {
                    box = d;
                }
            }
            if (box != null) {
                // The box's bells are rebuilt from scratch on every reply.
                box.bells.clear();
                for (int i = 0; i < bellCount; i++) {
                    try {
                        byte[] deviceInfo = new byte[24];
                        // Entry i starts at i * 24 in the table. For example, entry 2 covers bytes
                        // 48 to 71, its uid is bytes 48 to 67 and its status is bytes 70 and 71. A
                        // failure in one entry skips only that entry.
                        System.arraycopy(repeaterList, i * 24, deviceInfo, 0, 24);
                        System.arraycopy(deviceInfo, 0, deviceUid, 0, 20);
                        String uid = new String(deviceUid, "UTF-8");
                        short status = Packet.byteArrayToShort_Little(deviceInfo, 22);
                        Log.d("guo..boxlist", "uid=" + uid + ",state=" + status);
                        DeviceInfo2 camera = deviceDB.getDevice(uid);
                        if (camera != null) {//本地存在该设备
                            BoxBell bell = new BoxBell(uid, camera.info.nickName, status, 1);
                            // A known camera is listed only when the box is its local owner.
                            // Otherwise, with status 0 or 1, the box is told to drop it, and with
                            // other statuses it is silently left out.
                            if (camera.info.belong.equals(box.uid)) {//判断本地设备的属主是否是本盒子
                                box.bells.add(bell);//放入我盒子的门铃列表
                            } else {
                                if (status == 0 || status == 1) {
                                    box.events.removeBell(uid);//删除节点
                                }
                            }
                        } else {//本地不存在该设备
                            // An unknown uid is listed under its uid as name. A status of 0 or 1
                            // is stored as -1 so that onTip, which ignores 0 and 1, shows the
                            // add_repeat_tip_29 message for it.
                            if (status != 0 && status != 1) {
                                BoxBell bell = new BoxBell(uid, uid, status, 1);
                                box.bells.add(bell);
                            } else {
                                BoxBell bell = new BoxBell(uid, uid, -1, 1);
                                box.bells.add(bell);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // With fewer than 8 bells, a null-named placeholder is appended. The child click
                // turns it into the add-bell entry, so a full box of 8 shows no add row.
                if (box.bells.size() < 8) {
                    BoxBell item = new BoxBell(null, null, 1, 0);
                    box.bells.add(item);
                }
                uiHandler.sendEmptyMessage(0);//更新列表信息
            }
        }
    }

    @Override
    public void onDestroy() {
        // Every listed box is disconnected before the callbacks are unregistered.
        for (DeviceInfo2 deviceInfo : DeviceRegistry.tempDevices) {
            deviceInfo.disconnect();
        }
        DeviceEventManager.getInstance().unregister(this);
        DeviceCallbackManager.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDel(final int position) {
        DialogUtil.getInstance().deleteDeviceDialog(this, 1, 0, new DialogUtil.DialogCallback() {
            @Override
            public void commit(String result) {
                boxDevice.events.removeBell(boxDevice.bells.get(position).bellUid);
                deleteDevice(boxDevice.bells.get(position).bellUid, false);
                boxDevice.bells.remove(position);
                uiHandler.sendEmptyMessage(0);
            }

            @Override
            public void commit() {

            }

            @Override
            public void cancel() {

            }
        });

    }

    @Override
    public void onExpand(int position) {
        if (boxLv.isGroupExpanded(position)) {
            boxLv.collapseGroup(position);
        } else {
            boxLv.expandGroup(position);
        }
    }

    @Override
    public void onTip(int repeater, final int position) {
        String describe;
        // The tip's own box becomes the current one, as a child click makes it.
        boxDevice = DeviceRegistry.tempDevices.get(repeater);
        // States 0 and 1 open no tip. 30011 and 30012 get their own messages, and -1 marks an
        // unknown bell. Any other value is shown with its number, so state 7 reads as the retry
        // text followed by ":7".
        int state = boxDevice.bells.get(position).state;
        if (state == 0 || state == 1) {
            return;
        }
        switch (state) {
            case 30011://code:30011,绑定失败,已经属于其他上级，请选择下一个添加设备
                describe = getString(R.string.add_camera_other);
                break;
            case 30012://code:30012,绑定失败,与上一级不在同一个家庭组，添加失败!
                describe = getString(R.string.add_camera_setup_family_err);
                break;
            case -1:
                describe = getString(R.string.add_repeat_tip_29);
                break;
            default:
                describe = getString(R.string.add_camera_bind_fail_retry) + ":" + state;
                break;
        }
        DialogHelper.getInstance().showTipDialog(this, null, getString(R.string.delete), describe, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.getInstance().dialog.dismiss();
                // Delete here drops the bell from the box and from the local list only. No server
                // delete is made.
                boxDevice.events.removeBell(boxDevice.bells.get(position).bellUid);
                boxDevice.bells.remove(position);
                uiHandler.sendEmptyMessage(0);
            }
        });
    }


    @Override
    public void onDelBox(final int position) {
        DialogUtil.getInstance().deleteDeviceDialog(this, 1, 1, new DialogUtil.DialogCallback() {
            @Override
            public void commit(String result) {
                // The box at position is taken first; its bells are deleted with clearCloud
                // false, which hides them locally.
                boxDevice = DeviceRegistry.tempDevices.get(position);
                // Every registered device whose owner is this box is deleted with clearCloud
                // false. The box itself is deleted with clearCloud true, so a successful reply
                // reloads the list and drops its local row.
                for (DeviceInfo2 device : DeviceRegistry.devices) {
                    if (device.info.belong.equals(boxDevice.uid)) {
                        deleteDevice(device.uid, false);
                    }
                }
                boxDevice.bells.clear();
                deleteDevice(boxDevice.uid, true);

            }

            @Override
            public void commit() {

            }

            @Override
            public void cancel() {

            }
        });
    }

    @Override
    public void onSetting(int position) {
        // The chosen box becomes current before its settings screen opens with its uid.
        boxDevice = DeviceRegistry.tempDevices.get(position);
        Intent intent = new Intent(this, BoxSettings.class);
        intent.putExtra("uid", boxDevice.uid);
        startActivity(intent);
    }

    /**
     * Returns true when any registered device names uid as its owner.
     */
    private boolean isExistBellDevice(String uid) {
        for (DeviceInfo2 device : DeviceRegistry.devices) {
            if (device.info.belong.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DeviceEventManager.getInstance().register(this);
        DeviceCallbackManager.getInstance().register(this);
        boxDevice.events.refresh();
    }
}
