/*
 * Shows the cloud recordings of one camera for one device-local day, and lets the user page
 * through them, pick a day or camera, select, delete, download and open them. onResume or a device
 * pick leads to setupAdapter, which rescans the local download folder and, once a device is
 * chosen, posts uiHandler message 1000; that message calls loadCloudListForDay and then
 * requestCloudList until a list response arrives. Entries are parsed on a worker thread and merged
 * into fileList on the UI thread only if they belong to the latest request. uiHandler carries
 * list, thumbnail and download results, and workHandler carries view-state messages from the
 * adapter. dayTimestamp and currentMillis describe the shown day and are always shifted together.
 */
package com.cysatec.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.Mp4PlayActivity;
import cn.sylato.activity.PhotoViewActivity;
import cn.sylato.activity.my.cloudservice.DeviceServiceListActivity;
import cn.sylato.activity.my.cloudservice.pay.PayServiceActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.base.BaseFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.FileInfo;
import cn.sylato.bean.json.CalendarJsonBean;
import cn.sylato.bean.json.CloudSaveListJsonBean;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.oss.OssService;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.DateUtil;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.widget.CloudVideoAdapter;
import cn.sylato.widget.DeviceSelAdapter;
import cn.sylato.widget.DialogUtil;

import com.api.HttpApi;
import com.cysatec.DeviceInfo2;
import com.cysatec.db.DeviceDao;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.event.CloudVideoNotifier;
import com.cysatec.event.LiveCloudNotifier;
import com.cysatec.registry.DeviceRegistry;
import com.google.gson.Gson;
import com.haibin.calendarview.CalendarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.othershe.calendarview.bean.DateBean;
import com.sylato.IOTC.Packet;
import com.xujiaji.happybubble.BubbleDialog;

import app.guide.view.core.GuideBuilder;
import app.guide.view.core.GuideComponent;
import app.guide.view.core.StatusBarUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 设备云存列表
 */
public class CloudListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CloudVideoAdapter.onSelectListener, CloudVideoAdapter.onSwipeListener, Serializable {

    /**
     * Kept across onCreateView calls so the inflated tree and its state survive view recreation.
     * onCreateView detaches it from any earlier parent before returning it again.
     */
    private View rootView;
    /**
     * The camera whose day is shown. computeDayStart, requestCloudList, the day buttons and the
     * delete confirmation read its info (timeDiff, enableDST, owner, permissions), so those paths
     * need it set.
     */
    private DeviceInfo2 currentDevice;
    private TextView titleText;
    private TextView leftText;
    private TextView selectAllText;
    private TextView deleteText;
    private TextView downloadText;
    private RelativeLayout bottomLayout;
    public LinearLayout leftLayout;
    public LinearLayout centerLayout;
    private ImageView backButton;
    /**
     * Replaced by setupAdapter on every refresh. Its isEditing, isDownloading, isAllSelect and
     * selectedPositions fields are the edit state that this fragment and the adapter both read and
     * write.
     */
    public CloudVideoAdapter videoAdapter;
    private ListView videoList;
    /**
     * Shared helper for confirm dialogs and the calendar dialog. A refresh or a device pick sets
     * its calendarDialog to null, which discards the calendar cached for the previous state.
     */
    private DialogHelper confirmDialog;
    private TextView eventDateText;
    private ImageView lastDayButton;
    private ImageView nextDayButton;
    private ImageView rightImage;
    public LinearLayout noServiceLayout;
    private TextView openServiceTv;
    /**
     * day, year and month mirror the selected date. month is 1-based because it comes from
     * dateText and DateBean solar arrays, not from java.util.Calendar.
     */
    private int day;
    private int year;
    private int month;
    /**
     * Service entry matched by uid in requestDeviceService and passed to PayServiceActivity as
     * "slist". The field keeps the last match between calls.
     */
    private DeviceServiceJsonBean.Data.SList selectedService;
    /**
     * Info of the current device. formatFirmwareVersion writes firmwareVersionPrefix into it, so
     * workHandler message 961 needs it to be set.
     */
    private DeviceInfo deviceInfo = null;
    private ProgressBar progressBar;
    private TextView emptyTipText;
    /**
     * 存储文件信息的集合
     */
    private List<FileInfo> fileList = new ArrayList<FileInfo>();

    /**
     * Files found in the local download folder by loadLocalFiles. openLocalFile pairs them with
     * fileList entries by file name.
     */
    private List<FileInfo> localFiles = new ArrayList<FileInfo>();
    // 最近一次列表请求的结果集合，较早请求的结果晚到时丢弃
    private List<FileInfo> lastRequest;
    /**
     * False while a folder scan is running. Until it turns true, openLocalFile skips matching and
     * only refreshes the adapter.
     */
    private boolean localFilesLoaded = false;
    private final Object lock = new Object();
    /**
     * Spinner shown during deletes and service lookups. Besides explicit dismiss calls, every
     * uiHandler message closes it.
     */
    private ProgressDialog waitDialog;
    private HttpApi httpClient = HttpApi.getInstance();
    private String logTag = "zoe..CloudList";
    /**
     * 当前设备的UID
     */
    public String deviceUid;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Date picked in the calendar dialog. It is created lazily, passed back to the dialog each
     * time it opens, and overwritten in onConfirm.
     */
    private DateBean calendarDate;
    // 开启一个day内的开始时间（UTC+0）,用于发送到后台获取这一天的数据
    private int dayTimestamp;
    // 开启一个day内的开始时间（设备当地时间）
    private long currentMillis;
    /**
     * Shown day as year-month-day separated by dashes. updateDayOffset parses it as the old day,
     * so it must still hold that day when updateDayOffset runs. deleteSelectedCloud reloads from
     * it after a delete.
     */
    private String dateText;
    private BubbleDialog bubbleDialog;
    /**
     * Server page number. loadCloudListForDay and pull-to-refresh reset it to 1, and the scroll
     * listener increments it to fetch more of the same window.
     */
    private int page = 1;// 开始页码1
    /**
     * Size of fileList after the last merge. The scroll listener asks for the next page only when
     * the index one past the last visible row equals this count.
     */
    private int loadedCount = 0;
    /**
     * deviceUids, startTime and endTime hold the arguments of the last requestCloudList call, so
     * the scroll listener can ask for the next page with the same devices and window.
     */
    private String[] deviceUids;
    private int startTime;
    private int endTime;
    /**
     * First visible row plus the visible row count, which is one past the last visible row. It is
     * not updated while the adapter is downloading.
     */
    private int lastVisibleIndex;
    /**
     * Total entries reported by the server for the window, compared with fileList size to decide
     * whether another page exists.
     */
    private int totalCount;
    public boolean isActive = true;
    /**
     * True from a pull-to-refresh until its 4000 ms timer fires.
     */
    private boolean isRefreshing = false;
    /**
     * Start of the device's current day in ms, set only by computeDayStart and handed to the
     * calendar dialog.
     */
    private long startMillis;
    /**
     * Days of the viewed month that have recordings, rebuilt on every calendar marks response.
     */
    List<com.haibin.calendarview.Calendar> schemeDates;
    /**
     * True when a "uid" argument was given and its device loaded. It selects the single-device
     * adapter, plays files through LiveCloudNotifier, and makes requestDeviceService finish the
     * host activity.
     */
    private boolean singleDevice;
    /**
     * Time of the last accepted onClick, used to drop taps less than 500 ms apart.
     */
    private long lastClickTime;
    /**
     * Bound to the looper of the thread that constructs the fragment. Every message first
     * dismisses waitDialog and stops the refresh spinner, including thumbnail updates and the 1000
     * reload.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            refreshLayout.setRefreshing(false);

            try {
                switch (msg.what) {
                    // The download finished. The local folder is rescanned, and because
                    // openVideoDirectly is true the scan ends by sending 1001 with this file so it
                    // opens.
                    case 256:// 视频下载成功
                        Log.d("zoe..Oss", "DOWNLOADVIDEOLISTSUCCESS:");
                        progressBar.setVisibility(View.GONE);
                        loadLocalFiles(true, (FileInfo) msg.obj);
                        break;
                    // Sent after each merge. A non-empty list also sends 1001 with no file, which
                    // only marks the entries that already have local copies.
                    case 1: {// 请求回调
                        try {
                            rootView.findViewById(R.id.no_service_ll).setVisibility(View.GONE);
                            if (fileList.size() > 0) {
                                rootView.findViewById(R.id.video_empty_ll).setVisibility(View.GONE);
                                videoList.setVisibility(View.VISIBLE);
                                uiHandler.sendEmptyMessage(1001);
                            } else {
                                rootView.findViewById(R.id.video_empty_ll).setVisibility(View.VISIBLE);
                                emptyTipText.setText(getString(R.string.cloud_video_empty));
                                videoList.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    // Copies a fetched thumbnail into the matching fileList entry by file name.
                    case 5: {// 更新图片回调
                        updateFileThumbnail((FileInfo) msg.obj);
                    }
                    break;
                    case 2: {
                        emptyTipText.setText(getString(R.string.cloud_video_error_tip));
                        emptyTipText.setVisibility(View.VISIBLE);
                        videoList.setVisibility(View.GONE);
                    }
                    break;
                    // Hides the progress bar and reports a download or loading error as a toast.
                    case 4: {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getString(R.string.cloud_video_error_tip), Toast.LENGTH_SHORT).show();
                    }
                    break;
                    // Leaves edit mode in the adapter only; the header text and bottom bar are not
                    // touched here.
                    case 8: {
                        videoAdapter.isEditing = false;
                        videoAdapter.notifyDataSetChanged();
                    }
                    break;
                    case 1000: {
                        loadCloudListForDay(computeDayStart());
                        // Message 1000 reloads the current device day and reschedules itself every
                        // 3000 ms. Only a successful list response in requestCloudList, or the
                        // fragment's onDestroy, cancels it.
                        uiHandler.sendEmptyMessageDelayed(1000, 3000);
                    }
                    break;
                    // Matches local copies to fileList and, when msg.obj names a file, opens it.
                    case 1001: {
                        openLocalFile((FileInfo) msg.obj);
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    });
    /**
     * The adapter receives this handler in setupAdapter and sends selection, delete and swipe
     * state through it. Only message 961 reads the bundle's byte array; for the other messages it
     * is null and not used.
     */
    private Handler workHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;
            Bundle b = msg.getData();
            byte[] data = b.getByteArray("data");

            switch (msg.what) {
                case 0: {
                    progressBar.setVisibility(View.GONE);
                }
                break;
                case 1: {
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
                case 961:
                    // A packet without the expected byte at 0x30 is ignored. After a version
                    // update the adapter is rebuilt so its rows see the new device info.
                    if ((char) (data[0x30]) == 0x7e) {
                        int version = Packet.byteArrayToInt_Little(data, 0x20);
                        deviceInfo.firmwareVersion = formatFirmwareVersion(version);
                        reloadAdapter();
                    }
                    break;
                // The no-service panel replaces the list only when nothing is loaded, so rows
                // already shown stay visible.
                case 2: {
                    Log.d("zoe..Oss", "未开通服务:");
                    if (fileList.size() == 0) {
                        rootView.findViewById(R.id.video_empty_ll).setVisibility(View.GONE);
                        rootView.findViewById(R.id.no_service_ll).setVisibility(View.VISIBLE);
                        videoList.setVisibility(View.GONE);
                    }
                }
                break;
                // Shows the list and hides both the empty and the no-service panels.
                case 3: {
                    rootView.findViewById(R.id.video_empty_ll).setVisibility(View.GONE);
                    rootView.findViewById(R.id.no_service_ll).setVisibility(View.GONE);
                    videoList.setVisibility(View.VISIBLE);
                }
                break;
                // No playback permission. getString throws IllegalStateException once the fragment
                // is detached; that is caught so the views still switch.
                case 4: {
                    Log.d("zoe..Oss", "没有权限:");
                    try {
                        emptyTipText.setText(getString(R.string.cloud_video_permission_tip));
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    rootView.findViewById(R.id.no_service_ll).setVisibility(View.GONE);
                    rootView.findViewById(R.id.video_empty_ll).setVisibility(View.VISIBLE);
                    videoList.setVisibility(View.GONE);
                }
                break;
                // After the adapter deletes files, the buttons are updated, edit mode is left, and
                // the photo list in MainActivity is reloaded.
                case 5: {// 删除更新状态
                    updateActionButtons(videoAdapter.selectedPositions.size());
                    if(videoAdapter.isEditing){
                        toggleEditMode();
                    }

                    Activity a = getActivity();
                    if (a instanceof MainActivity) {
                        ((MainActivity) a).photoFragment.loadPhoto();
                    }
                }
                break;
                // Selection changed by a long press. Outside edit mode the collected selection is
                // discarded.
                case 6: {// 长案选中更新状态
                    updateActionButtons(videoAdapter.selectedPositions.size());
                    if (!videoAdapter.isEditing)
                        videoAdapter.selectedPositions.clear();
                }
                break;
                case 7: {// 禁用手势滑动
                    setSwipeEnabled(false);
                    break;
                }
            }
            return result;
        }
    });
    /**
     * Position of the last tapped row, passed to Mp4PlayActivity when a finished download is
     * opened through message 1001.
     */
    private int clickedPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A View can have only one parent, so a retained rootView is detached from its old
        // container. initViews runs only on the first inflation.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.p73, null);
            Log.d("zoe..oss", "cloudListFragment ..onCreateView.");
            initViews();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        Log.d("zoe..oss", "cloudListFragment ..onResume.");
        // isGetCloudList is a global flag set after a single-item delete. It is cleared before the
        // reload so it triggers only once.
        if (UbiaApplication.isGetCloudList) {
            UbiaApplication.isGetCloudList = false;
            refreshCloudList();
        } else {
            // With rows already loaded only the list is redrawn; an empty list is reloaded.
            if (fileList.size() > 0) {
                videoAdapter.notifyDataSetChanged();
            } else {
                refreshCloudList();
            }
            // The title is refreshed from MainCameraFragment's device list so a renamed camera
            // shows its current nickname.
            if (deviceUid != null) {
                DeviceInfo2 di2 = MainCameraFragment.findDeviceByUid(deviceUid);
                if (di2 != null) {
                    updateTitle(di2.info.nickName);
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("zoe..oss", "cloudListFragment ..onActivityCreated.");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Posts to the UI thread so refreshCloudList's worker can call it. getActivity() is null after
     * detach; the resulting exception is caught and logged.
     */
    public void updateTitle(final String title) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTitle(title, rootView);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resolves the device on a background thread, then calls setupAdapter, which switches to the
     * UI thread itself. A uid that MainCameraFragment cannot find leaves the view unchanged. A
     * device without playback permission shows the permission tip and no adapter is built.
     */
    public void refreshCloudList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("zoe..oss", "cloudListFragment ..mDevUID." + deviceUid);
                    if (deviceUid != null) {
                        currentDevice = MainCameraFragment.findDeviceByUid(deviceUid);
                        if (currentDevice != null) {
                            if (!PermissionUtil.isPermission(currentDevice.info, PermissionUtil.permission_playback)) {
                                workHandler.sendEmptyMessage(4);
                            } else {
                                deviceInfo = currentDevice.info;
                                setupAdapter();
                            }
                        }
                    } else {
                        // 没有传设备ID，选第一个设备
                        if (DeviceRegistry.getDevices().size() > 0) {
                            currentDevice = DeviceRegistry.getDevices().get(0);
                            if (currentDevice != null) {
                                deviceUid = currentDevice.uid;
                                deviceInfo = currentDevice.info;
                            }
                            // Message 7 turns off row swipe gestures in the all-devices view.
                            workHandler.sendEmptyMessage(7);
                        } else {
                            updateTitle(getString(R.string.cloud));
                        }
                        setupAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setupAdapter();
                }
            }
        }).start();
    }


    /**
     * Fetches the user's device services with the stored token and opens PayServiceActivity for
     * the entry whose uid matches. Nothing opens when the code is not 0, msg is not "success", the
     * list is null or no entry matches. In single-device mode the host activity is finished after
     * the payment screen starts.
     */
    private void requestDeviceService(final String uid) {
        DeviceListJsonBean bean = new DeviceListJsonBean();
        bean.setToken(getHelper().getConfig("TOKEN"));
        httpClient.getDeviceService(getActivity(), bean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showWaitDialog(getActivity());
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("zoe..", "getDeviceService response:" + response.toString());
                // The spinner is closed before the checks, so every successful response dismisses
                // it.
                int retCode = response.optInt("code");
                dismissWaitDialog(getActivity());
                if (retCode == 0) {
                    String cloudListString = response.toString();
                    Gson gson = new Gson();
                    DeviceServiceJsonBean deviceServiceJsonBean = gson.fromJson(cloudListString, DeviceServiceJsonBean.class);
                    if (deviceServiceJsonBean.getMsg().equals("success")) {
                        List<DeviceServiceJsonBean.Data.SList> deviceList = deviceServiceJsonBean.getData().getList();
                        if (deviceList != null) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            boolean found = false;
                            for (DeviceServiceJsonBean.Data.SList d : deviceList) {
                                if (d.getUid().equals(uid)) {
                                    selectedService = d;
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                return;
                            }
                            Log.d("zoe..getDeviceService", "deviceService=" + selectedService);
                            if (selectedService != null) {
                                bundle.putSerializable("slist", selectedService);
                            } else if (currentDevice != null) {
                                bundle.putSerializable("name", currentDevice.info.nickName);
                                bundle.putSerializable("uid", currentDevice.info.UID);
                            }
                            // The response can arrive after the fragment detached; getActivity()
                            // is then null and no screen is started.
                            if (getActivity() != null) {
                                intent.putExtras(bundle);
                                intent.setClass(getActivity(), PayServiceActivity.class);
                                startActivity(intent);
                            }
                            if (singleDevice) {
                                Activity a = getActivity();
                                if (a != null) {
                                    a.finish();
                                }
                            }

                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, JSONObject errorResponse) {
                dismissWaitDialog(getActivity());
            }
        });
    }

    /**
     * Builds a bubble dialog anchored under the title that lists devices from DeviceDao. Picking
     * one switches deviceUid and reloads the device's current day.
     */
    private void showDeviceSelector() {
        TextView titleTV = rootView.findViewById(R.id.title);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_device_sel, null);
        ListView listView = contentView.findViewById(R.id.device_sel_lv);
        DeviceSelAdapter adapter = new DeviceSelAdapter(getActivity());
        listView.setAdapter(adapter);

        final List<DeviceInfo2> dcs = new ArrayList<>();
        DeviceDao deviceDao = new DeviceDao(getActivity());
        dcs.addAll(deviceDao.getAllDevices());
        adapter.setData(dcs);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Leaving edit mode first keeps old selections from pointing into the new device's
                // rows.
                if (videoAdapter.isEditing) {
                    toggleEditMode();
                }
                // Discards the calendar dialog cached for the previous device.
                confirmDialog.calendarDialog = null;

                workHandler.sendEmptyMessage(0);
                deviceUid = dcs.get(position).info.UID;
                // The pick comes from the database, but the live entry is looked up in
                // MainCameraFragment. If that lookup fails, only the title changes.
                currentDevice = MainCameraFragment.findDeviceByUid(deviceUid);
                updateTitle(dcs.get(position).info.nickName);
                if (currentDevice != null) {
                    if (PermissionUtil.isPermission(currentDevice.info, PermissionUtil.permission_playback)) {
                        loadCloudListForDay(computeDayStart());
                    } else {
                        workHandler.sendEmptyMessage(4);
                    }
                }
                bubbleDialog.dismiss();
            }
        });
        bubbleDialog = new BubbleDialog(getActivity())
                .addContentView(contentView)
                .setClickedView(titleTV)
                .setTransParentBackground()
                .setPosition(new BubbleDialog.Position[]{
                        BubbleDialog.Position.BOTTOM
                })
                .calBar(true);
        bubbleDialog.show();
    }

    /**
     * Hosted in MainActivity it also hides and shows that activity's tab bar (a camera's own
     * cloud tab has none). Edit mode can only be entered with a non-empty list. Pull-to-refresh
     * is disabled while editing so the list cannot be replaced under a selection.
     */
    private void toggleEditMode() {
        Activity act = getActivity();
        if (act != null) {
            MainActivity ma = act instanceof MainActivity ? (MainActivity) act : null;
            if ( fileList.size() > 0) {
                if (videoAdapter.isEditing) {
                    refreshLayout.setEnabled(true);
                    leftText.setText(R.string.select);
                    bottomLayout.setVisibility(View.GONE);
                    // isDownloading is reset as well, which unlocks the buttons that onClick
                    // refuses while a download runs.
                    videoAdapter.isEditing = false;
                    videoAdapter.isDownloading = false;
                    videoAdapter.selectedPositions.clear();
                    updateActionButtons(videoAdapter.selectedPositions.size());
                    if (ma != null) ma.mTabBar.setVisibility(View.VISIBLE);
                } else {
                    refreshLayout.setEnabled(false);
                    leftText.setText(R.string.cancel);
                    videoAdapter.isEditing = true;
                    videoAdapter.notifyDataSetChanged();
                    bottomLayout.setVisibility(View.VISIBLE);
                    if (ma != null) ma.mTabBar.setVisibility(View.GONE);
                    // Entering edit mode resets select-all, so the label and the flag that
                    // toggleSelectAll reads agree.
                    videoAdapter.isAllSelect = false;
                    selectAllText.setText(R.string.select_all);
                }
            }
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Flips between selecting all and none. Only entries whose getCloud() is 1 are selected, the
     * same value onItemClick requires before opening a file. With five rows of which two have
     * cloud 0, three indices are selected and the buttons show 3.
     */
    private void toggleSelectAll() {
        videoAdapter.selectedPositions.clear();
        if (videoAdapter.isAllSelect) {
            videoAdapter.isAllSelect = false;
            selectAllText.setText(R.string.select_all);
        } else {
            for (int i = 0; i < fileList.size(); i++) {
                if(fileList.get(i).getCloud() == 1){
                    videoAdapter.selectedPositions.add(i);
                }
            }
            selectAllText.setText(R.string.select_inverse);
            videoAdapter.isAllSelect = true;
        }
        updateActionButtons(videoAdapter.selectedPositions.size());
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * With a "uid" argument the device comes from DeviceDao and singleDevice is set. If that
     * lookup fails, the exception is thrown before singleDevice is set and is only logged. Without
     * arguments the first stored device is used.
     */
    private void initViews() {
        Bundle args = getArguments();
        try {
            if (args != null) {
                deviceUid = args.getString("uid");
                DeviceDao dao = new DeviceDao(getActivity());
                currentDevice = dao.getDevice(deviceUid);
                deviceInfo = currentDevice.info;
                singleDevice = true;
            } else {
                DeviceDao deviceDao = new DeviceDao(getActivity());
                if (deviceDao.getAllDevices().size() > 0) {
                    currentDevice = deviceDao.getAllDevices().get(0);
                    if (currentDevice != null) {
                        deviceInfo = currentDevice.info;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        confirmDialog = new DialogHelper();
        lastDayButton = rootView.findViewById(R.id.last_day);
        lastDayButton.setOnClickListener(this);
        nextDayButton = rootView.findViewById(R.id.next_day);
        nextDayButton.setOnClickListener(this);
        // The wait dialog's text is fixed to the delete message, although service lookups show it
        // too.
        waitDialog = new ProgressDialog(getActivity());
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDialog.setMessage(getString(R.string.delete_file_wait));

        // title
        titleText = rootView.findViewById(R.id.title);
        titleText.setText(R.string.cloud_all);
        rootView.findViewById(R.id.title_img).setVisibility(View.VISIBLE);
        backButton = rootView.findViewById(R.id.back);
        backButton.setVisibility(View.GONE);
        leftText = rootView.findViewById(R.id.left_tv);
        leftText.setText(R.string.select);
        leftText.setVisibility(View.VISIBLE);
        selectAllText = rootView.findViewById(R.id.select_all_tv);
        deleteText = rootView.findViewById(R.id.delete_tv);
        downloadText = rootView.findViewById(R.id.download_tv);
        leftLayout = rootView.findViewById(R.id.left_ll);
        bottomLayout = rootView.findViewById(R.id.bottom_rl);
        noServiceLayout = rootView.findViewById(R.id.no_service_ll);
        noServiceLayout.setOnClickListener(this);
        rightImage = rootView.findViewById(R.id.right_image);
        rightImage.setBackgroundResource(R.mipmap.com_rili);
        rightImage.setVisibility(View.VISIBLE);
        eventDateText = rootView.findViewById(R.id.event_date);
        openServiceTv = rootView.findViewById(R.id.open_service_tv);
        openServiceTv.setOnClickListener(this);
        emptyTipText = rootView.findViewById(R.id.video_tip_txt);
        videoList = rootView.findViewById(R.id.video_list);
        centerLayout = rootView.findViewById(R.id.center_ll);
        progressBar = rootView.findViewById(R.id.MyprogressBar);

        Log.d("zoe..oss", "mDevUID .." + deviceUid);

        // Without a uid the fragment shows the all-devices header and wires its edit controls.
        // With a uid it shows the date bar for that device instead (the host's header edits).
        selectAllText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        if (deviceUid == null) {// 未指定设备，显示全部设备的云存列表
            updateTitle(getString(R.string.cloud_all));
            rootView.findViewById(R.id.top_title).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.event_date_rl).setVisibility(View.GONE);
            rightImage.setOnClickListener(this);
            leftText.setOnClickListener(this);
            leftLayout.setOnClickListener(this);
            centerLayout.setOnClickListener(this);
            titleText.setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.event_date_rl).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.top_title).setVisibility(View.GONE);
            eventDateText.setOnClickListener(this);
            // dateText here comes from formatToEventDateStyle(timeDiff). computeDayStart replaces
            // it on the first load.
            if (currentDevice != null) {
                dateText = DateUtil.formatToEventDateStyle(currentDevice.info.timeDiff);
                eventDateText.setText(dateText);
            }
        }

        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh goes through computeDayStart, so it reloads the device's current day
        // rather than the day being viewed.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                if (currentDevice != null && currentDevice.info != null) {
                    loadCloudListForDay(computeDayStart());
                    confirmDialog.calendarDialog = null;
                    isRefreshing = true;
                }
                // The spinner is forced off after 4000 ms whether or not a response came; a
                // response clears it earlier through uiHandler.
                workHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefreshing = false;
                        if(refreshLayout != null){
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }, 4000);
            }
        });
    }

    // 设置手势滑动按钮的状态
    public void setSwipeEnabled(boolean enable) {
        // Applies only when an adapter exists; before setupAdapter runs the call does nothing.
        if (videoAdapter != null) {
            videoAdapter.isSwipeEnable = enable;
            videoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // All buttons share one 500 ms debounce, so a second tap on any button within that time is
        // ignored.
        long now = System.currentTimeMillis();
        if(now - lastClickTime < 500){
            return;
        }
        lastClickTime = now;
        switch (v.getId()) {
            case R.id.back2:
            case R.id.left2_ll:// 返回keyEvent
                getActivity().finish();
                break;
            case R.id.center_ll:
            case R.id.title:
                // The camera picker is refused while the adapter is downloading.
                if (videoAdapter != null) {
                    if (videoAdapter.isDownloading) {
                        getHelper().showMessage(R.string.download_ing_tip);
                        return;
                    }

                    showDeviceSelector();
                }
                break;
            case R.id.delete_tv:
                // 编辑删除
                if(videoAdapter.isDownloading){
                    getHelper().showMessage(R.string.download_ing_tip);
                    return;
                }
                if (videoAdapter.selectedPositions.size() > 0) {
                    confirmDeleteSelected();
                }
                break;
            case R.id.download_tv:
                // The download starts only when requestPermission returns true, something is
                // selected and no download is running.
                if(requestPermission(BaseActivity.CODE_FOR_WRITE_PERMISSION)){
                    // 编辑下载
                    if (videoAdapter.selectedPositions.size() > 0) {
                        if(!videoAdapter.isDownloading){
                            getHelper().showMessage(R.string.download_start);
                            videoAdapter.downloadFile();
                        }
                    }
                }
                break;
            case R.id.event_date:
            case R.id.right_image:
                if (videoAdapter != null) {
                    if (videoAdapter.isDownloading) {
                        getHelper().showMessage(R.string.download_ing_tip);
                        return;
                    }
                    showCalendar();
                }
                break;
            case R.id.last_day:
                Log.d("zoe..", "last_day response");
                // 快捷键-1天
                if (PermissionUtil.isPermission(currentDevice.info, PermissionUtil.permission_playback)) {
                    dayTimestamp -= 86400;
                    currentMillis -= 86400000;
                    dateText = DateUtil.formatToEventDateStyle(currentMillis);
                    eventDateText.setText(dateText);
                    loadCloudListForDay(dayTimestamp);
                }
                break;
            case R.id.left_ll:
            case R.id.left_tv:// 编辑
                toggleEditMode();
                break;
            case R.id.next_day:
                Log.d("zoe..", "next_day response");
                // 快捷键+1天
                if (PermissionUtil.isPermission(currentDevice.info, PermissionUtil.permission_playback)){
                    long nowSeconds = System.currentTimeMillis() / 1000L;
                    // The test reduces to dayTimestamp < nowSeconds. With dayTimestamp equal to
                    // now minus 3600, 86400 - 3600 = 82800 is below 86400, so the day advances; a
                    // start not before now blocks it.
                    if(dayTimestamp + 86400 - nowSeconds < 86400L){
                        dayTimestamp += 86400;
                        currentMillis += 86400000;
                        dateText = DateUtil.formatToEventDateStyle(currentMillis);
                        eventDateText.setText(dateText);
                        loadCloudListForDay(dayTimestamp);
                    }
                }
                break;
            // With a device the service purchase flow starts for it. Without one the user sees the
            // no-device message or the list of device services.
            case R.id.no_service_ll: //没有服务区域点击
            case R.id.open_service_tv:
                if(currentDevice != null){
                    requestDeviceService(currentDevice.uid);
                }else{
                    if(DeviceRegistry.devices.size() == 0){
                        getHelper().showMessage(R.string.no_device);
                    }else{
                        startActivity(new Intent(getActivity(), DeviceServiceListActivity.class));
                    }

                }
                break;
            case R.id.select_all_tv:
                // 全选
                if(videoAdapter.isDownloading){
                    getHelper().showMessage(R.string.download_ing_tip);
                    return;
                }
                toggleSelectAll();
                break;
            default:
                break;
        }
    }

    /**
     * Shifts the shown day by the distance between midnight of the old dateText and midnight of
     * the picked date, both in the phone's time zone. Going from the 10th to the 12th of a month
     * gives diffTime 172800, so dayTimestamp grows by 172800 and currentMillis by 172800000. If
     * parsing fails, the old dayTimestamp is returned unchanged.
     */
    private int updateDayOffset(String y, String m, String d) {
        long currTime;
        long diffTime = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            int year = Integer.valueOf(dateText.split("-")[0]);
            int month = Integer.valueOf(dateText.split("-")[1]) - 1;
            int day = Integer.valueOf(dateText.split("-")[2]);
            calendar.set(year, month, day, 0, 0, 0);
            currTime = calendar.getTimeInMillis() / 1000;

            calendar = Calendar.getInstance();
            year = Integer.valueOf(y);
            month = Integer.valueOf(m) - 1;
            day = Integer.valueOf(d);
            calendar.set(year, month, day, 0, 0, 0);

            diffTime = (calendar.getTimeInMillis() / 1000) - currTime;
            eventDateText.setText(y + "-" + m + "-" + d);
            dayTimestamp = (int) (dayTimestamp + diffTime);
            currentMillis = currentMillis + diffTime * 1000L;
            Log.d("zoe..", "diffTime=" + diffTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dayTimestamp;
    }

    private void confirmDeleteSelected() {
        // Asks for confirmation before deleting every selected row in one request.
        confirmDialog.showConfirm(getActivity(), getString(R.string.delete_file_tip), getString(R.string.delete), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedCloud();
                confirmDialog.dismiss();
            }
        });
    }

    private void confirmDeleteItem(final int index) {
        // Confirms a swipe delete of one row. Only the owner (owner 1) may delete; a shared device
        // only gets the tip.
        confirmDialog.showConfirm(getActivity(), getString(R.string.delete_file_tip), getString(R.string.delete), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentDevice != null) {
                    if (currentDevice.info.owner == 1) {
                        deleteCloudItem(index);
                    } else {
                        getHelper().showMessage(R.string.delete_file_share_tip);
                    }
                }
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Builds one delete request for all selected positions. Only entries from devices the user
     * owns are written into id and uuid, at their own index; a shared entry leaves its slot at 0
     * and null. shareState 1 aborts with the shared-file tip, 0 shows the tip and still sends, and
     * -1 sends without a tip.
     */
    private void deleteSelectedCloud() {
        try {
            CloudSaveListJsonBean.DeleteCloud deleteCloud = new CloudSaveListJsonBean().new DeleteCloud();
            deleteCloud.setToken(getHelper().getConfig("TOKEN"));
            deleteCloud.setType(1);
            DeviceDao deviceDao = new DeviceDao(getActivity());
            int size = videoAdapter.selectedPositions.size();
            int[] id = new int[size];
            String[] uuid = new String[size];

            // -1 表示没有选中分享设备的文件
            int shareState = -1;
            for (int j = 0; j < size; j++) {
                int position = videoAdapter.selectedPositions.get(j);
                // Each file's device is read from the database by the file's uid; an exception
                // here drops the whole delete through the catch below.
                DeviceInfo2 di = deviceDao.getDevice(fileList.get(position).getUid());
                if (di.info.owner != 1) {
                    if (uuid[0] == null) {
                        shareState = 1;
                    } else {
                        shareState = 0;
                    }
                } else {
                    if (shareState == 1) {
                        shareState = 0;
                    }
                    id[j] = fileList.get(position).getId();
                    uuid[j] = fileList.get(position).getUuid();
                }
            }

            if (shareState == 1) {
                dismissWaitDialog(getActivity());
                getHelper().showMessage(R.string.delete_file_share_tip);
                return;
            }
            if (shareState == 0) {
                getHelper().showMessage(R.string.delete_file_share_tip);
            }
            deleteCloud.setDevice_uid(deviceUid);
            deleteCloud.setId(id);
            deleteCloud.setUuid(uuid);
            // The arrays are filled before the request because onStart calls toggleEditMode, which
            // clears selectedPositions.
            httpClient.deleteCloud(getActivity(), deleteCloud, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    showWaitDialog(getActivity());
                    toggleEditMode();
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Log.d("zoe..", "deleteCloud response:" + response.toString());
                    int retCode = response.optInt("code");
                    if (retCode != 0) {
                        getHelper().showMessage(response.optString("msg"));
                    } else {
                        // On success the day named by dateText is reloaded from the server. The
                        // wait dialog stays up until the list response or a uiHandler message
                        // dismisses it.
                        loadCloudListForDay((int) DateUtil.formatToCloudSaveDateStyleMs(dateText));
                        videoAdapter.setData(fileList);
                    }
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    dismissWaitDialog(getActivity());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a single row by index. On success the row is removed locally without a reload, so
     * index must still refer to the same entry when the response arrives.
     */
    public void deleteCloudItem(final int index) {
        CloudSaveListJsonBean.DeleteCloud deleteCloud = new CloudSaveListJsonBean().new DeleteCloud();
        deleteCloud.setToken(getHelper().getConfig("TOKEN"));
        deleteCloud.setType(1);
        int[] id = new int[1];
        String[] uuid = new String[1];
        id[0] = fileList.get(index).getId();
        uuid[0] = fileList.get(index).getUuid();
        deleteCloud.setId(id);
        deleteCloud.setUuid(uuid);
        deleteCloud.setDevice_uid(deviceUid);

        httpClient.deleteCloud(getActivity(), deleteCloud, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog(getActivity());
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("zoe..", "deleteCloud response:" + response.toString());
                dismissWaitDialog(getActivity());
                int retCode = response.optInt("code");
                if (retCode != 0) {
                    getHelper().showMessage(response.optString("msg"));
                } else {
                    fileList.remove(index);
                    videoAdapter.setData(fileList);
                    // 为返回主页面时判断，是否刷新数据
                    UbiaApplication.isGetCloudList = true;
                    // Reports the delete to CloudVideoNotifier listeners.
                    CloudVideoNotifier.getInstance().OnCloudVideoDownloadState(8, 100);
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                dismissWaitDialog(getActivity());
            }
        });
    }

    /**
     * Labels the buttons with the selection count and switches their colour. For size 3 the delete
     * button reads the delete string followed by "(3)", and the download button reads the same
     * way. Zero restores the plain labels.
     */
    private void updateActionButtons(int size) {
        if (size == 0) {
            deleteText.setText(R.string.delete);
            deleteText.setTextColor(getResources().getColor(R.color.text_color_light));
            selectAllText.setTextColor(getResources().getColor(R.color.text_color_light));
            downloadText.setText(R.string.download);
            downloadText.setTextColor(getResources().getColor(R.color.text_color_light));
        } else {
            String scan = getString(R.string.delete) + "(%s)";
            deleteText.setText(String.format(scan, String.valueOf(size)));
            deleteText.setTextColor(getResources().getColor(R.color.theme_color));
            selectAllText.setTextColor(getResources().getColor(R.color.theme_color));

            scan = getString(R.string.download) + "(%s)";
            downloadText.setText(String.format(scan, String.valueOf(size)));
            downloadText.setTextColor(getResources().getColor(R.color.theme_color));
        }
    }

    @Override
    public void onSelect(int size) {
        updateActionButtons(size);
    }

    /**
     * Rebuilds the adapter after the device info changed.
     */
    private void reloadAdapter() {
        setupAdapter();
    }

    /**
     * Builds a new adapter each time. It does nothing while the fragment has no activity. It
     * starts the local scan before message 1000 so local copies can be matched once the cloud list
     * arrives. Message 1000 polls the current camera's day, so it starts only once one is chosen.
     */
    private void setupAdapter() {
        if(getActivity() != null)
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Message 3 shows the list and hides both empty panels before the new adapter is
                // attached.
                workHandler.sendEmptyMessage(3);
                if (singleDevice) {
                    videoAdapter = new CloudVideoAdapter(getActivity(), true, workHandler);
                } else {
                    // Only the multi-device adapter gets this fragment and the selection listener.
                    videoAdapter = new CloudVideoAdapter(getActivity(), CloudListFragment.this, workHandler, false);
                    videoAdapter.setOnSelectListener(CloudListFragment.this);
                }
                videoAdapter.setOnDelListener(CloudListFragment.this);
                videoList.setAdapter(videoAdapter);
                videoList.setOnItemClickListener(CloudListFragment.this);
                videoList.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (!videoAdapter.isDownloading) {
                            Log.d(logTag, "onScrollStateChanged:" + lastVisibleIndex + "." + loadedCount);
                            // The next page is requested only when the list is idle at its end and
                            // the server reported more entries than are loaded. The stored window
                            // is reused, and fileList is not cleared, so the new page is appended.
                            if (lastVisibleIndex == loadedCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                Log.d(logTag, "onScrollStateChanged: 到底");
                                if (fileList.size() > 0 && totalCount > fileList.size()) {
                                    page++;
                                    requestCloudList(deviceUids, startTime, endTime);
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (!videoAdapter.isDownloading) {
                            lastVisibleIndex = firstVisibleItem + visibleItemCount;
                        }
                        // Fast scroll is shown only away from the top of the list.
                        if (firstVisibleItem == 0) {
                            videoList.setFastScrollAlwaysVisible(false);
                            videoList.setFastScrollEnabled(false);
                        } else {
                            videoList.setFastScrollAlwaysVisible(true);
                            videoList.setFastScrollEnabled(true);
                        }
                    }
                });
                loadLocalFiles(false, null);
                if (currentDevice != null)
                    uiHandler.sendEmptyMessage(1000);
            }
        });
    }

    /**
     * Computes the UTC second at which the device's current local day began, stores it in
     * dayTimestamp, and resets dateText, currentMillis, startMillis and the date fields to that
     * day. Without currentDevice nothing changes and the previous dayTimestamp is returned.
     */
    public int computeDayStart() {
        try {
            if (currentDevice != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String iso = sdf.format(new Date());
                Log.d("zoe..", "timeStamp dateTimeString=" + iso);
                // Formatting in UTC and parsing back drops the milliseconds, so utcTime is whole
                // seconds.
                long timeStamp = sdf.parse(iso).getTime();
                Log.d("zoe..", "timeStamp utc=" + timeStamp);
                Log.d("zoe..", "timeStamp utc=" + new Date(timeStamp));
                String hms = iso.split(" ")[1];
                String ymd = iso.split(" ")[0];
                int hTime = Integer.valueOf(hms.split(":")[0]);
                int mTime = Integer.valueOf(hms.split(":")[1]);
                int sTime = Integer.valueOf(hms.split(":")[2]);

                int utcTime = (int) (timeStamp / 1000);
                // currTime is today's UTC midnight, found by subtracting the elapsed hours,
                // minutes and seconds; nextTime is the following midnight.
                int currTime = utcTime - (hTime * 60 * 60 + mTime * 60 + sTime);
                int nextTime = currTime + 24 * 60 * 60;
                Log.d("zoe..", "timeStamp utc 00：00=" + currTime);
                // celTime is the device's wall-clock time written as if it were UTC, using
                // timeDiff plus one hour when enableDST is 1.
                long celTime = utcTime + currentDevice.info.timeDiff + currentDevice.info.enableDST * 60 * 60;
                // Picks the UTC midnight of the device's date. At 22:00 UTC with timeDiff 28800,
                // celTime is past nextTime, so nextTime is used; subtracting 28800 then gives
                // 16:00 UTC today, the device's local midnight. With timeDiff -18000 at 02:00 UTC,
                // celTime is before currTime, so the previous midnight is used.
                if (celTime >= currTime) {
                    if (celTime > nextTime) {
                        dayTimestamp = nextTime;
                    } else {
                        dayTimestamp = currTime;
                    }
                } else {
                    dayTimestamp = currTime - 24 * 60 * 60;
                }
                // 回去始终是utc0时
                dayTimestamp = dayTimestamp - currentDevice.info.timeDiff - currentDevice.info.enableDST * 60 * 60;
                Log.d("zoe..", "currCelTime=" + currentMillis);
                String GMT = "";
                // The sign comes from timeDiff alone. For timeDiff 28800 with DST on, the string
                // is "GMT+" followed by secondToTime(32400).
                if(currentDevice.info.timeDiff > 0){
                    GMT = "GMT+" + DateUtil.secondToTime(currentDevice.info.timeDiff+currentDevice.info.enableDST * 60 * 60);
                }else {
                    GMT = "GMT-" + DateUtil.secondToTime(-(currentDevice.info.timeDiff+currentDevice.info.enableDST * 60 * 60));
                }
                dateText = DateUtil.formatToEventDateStyleGMT(GMT);
                // formatToCloudSaveDateStyleMs is treated as seconds here and multiplied by 1000
                // to get currentMillis.
                currentMillis = DateUtil.formatToCloudSaveDateStyleMs(dateText) * 1000L;
                startMillis = currentMillis;
                Log.d("zoe..", "currCelTime=" + currentMillis);
                Log.d("zoe..", "GMT=" + GMT);

                // The date fields are refreshed from dateText so the calendar opens on the
                // device's current day.
                month = Integer.valueOf(dateText.split("-")[1]);
                year = Integer.valueOf(dateText.split("-")[0]);
                day = Integer.valueOf(dateText.split("-")[2]);
                eventDateText.setText(dateText);
                Log.d("zoe..", "currTime=" + dayTimestamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dayTimestamp;
    }

    /**
     * Opens the calendar only when a device is chosen and immediately requests the marks for the
     * current month. Browsing months only updates year and month and reloads the marks; onConfirm
     * loads the chosen day.
     */
    private void showCalendar() {
        if (calendarDate == null) {
            calendarDate = new DateBean();
        }
        Log.d("zoe..oss", "当前  mMonth=" + month);
        if (currentDevice != null) {
            confirmDialog.showCalendar(getActivity(), startMillis, calendarDate, month, new DialogHelper.DateListener() {
                @Override
                public void onDateSelected(DateBean calendarDate) {
                    month = calendarDate.getSolar()[1];
                    year = calendarDate.getSolar()[0];
                    // 加载标签
                    loadCalendarMarks();
                }

                @Override
                public void onDateChanged(DateBean calendarDate) {
                    month = calendarDate.getSolar()[1];
                    year = calendarDate.getSolar()[0];
                    // 加载标签
                    loadCalendarMarks();
                }

                @Override
                public void onConfirm() {
                    if (videoAdapter.isEditing) {
                        toggleEditMode();
                    }
                    try {
                        // The chosen date is written to year, month and day, then passed to
                        // updateDayOffset while dateText still holds the old day; dateText is set
                        // only after the request is sent.
                        year = calendarDate.getSolar()[0];
                        month = calendarDate.getSolar()[1];
                        day = calendarDate.getSolar()[2];
                        String y, m, d;
                        y = year + "";
                        m = month < 10 ? "0" + month : month + "";
                        d = day < 10 ? "0" + day : day + "";
                        // 加载当前日期的设备录像文件
                        loadCloudListForDay(updateDayOffset(y, m, d));
                        dateText = y + "-" + m + "-" + d;
                        // The paging state is reset after the request has been sent;
                        // loadCloudListForDay already set page to 1 before sending.
                        page = 1;
                        loadedCount = 0;
                        Log.d("zoe..onDateChang", "ChooseDate:" + y + m + d);
                        Log.d("zoe..onDateChang", new Date((DateUtil.formatToCloudSaveDateStyleMs(dateText) - DateUtil.getTimeDiff() + currentDevice.info.timeDiff) * 1000L).toString());

                        calendarDate.setSolar(year, month, day);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            loadCalendarMarks();
        }
    }


    /**
     * Requests the days with recordings for the year and month in the fields, for the current
     * device and its timeDiff. Errors and exceptions are logged or ignored, and code 10004 shows
     * the token-invalid dialog.
     */
    private void loadCalendarMarks() {
        try {
            CalendarJsonBean bean = new CalendarJsonBean();
            bean.setToken(getHelper().getConfig("TOKEN"));
            String m = month < 10 ? "0" + month : month + "";
            bean.setDate(year + "-" + m);
            bean.setDevice_uid(deviceUid);
            bean.setTime_diff(currentDevice.info.timeDiff);
            httpClient.getCalendarFlag(getActivity(), bean, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    String result = new String(responseBody);
                    Log.d(logTag, "getCalendarFlag:response=" + result);

                    try {
                        JSONObject response = new JSONObject(result);
                        int retCode = response.optInt("code");
                        if (retCode == 0) {
                            Gson gson = new Gson();
                            CalendarJsonBean.Result data = gson.fromJson(result, CalendarJsonBean.Result.class);
                            CalendarJsonBean.Result.Data data1 = data.getData();
                            schemeDates = new ArrayList<>();
                            if (data1 != null) {
                                String year = data1.getDate().split("-")[0];
                                String month = data1.getDate().split("-")[1];
                                String[] dates = data1.getDays();
                                Calendar calendar = Calendar.getInstance();
                                long deviceTime = calendar.getTimeInMillis() / 1000;
                                Log.d("zoe..", "deviceTime=" + deviceTime + ".cal=" + (calendar.getTimeInMillis() / 1000));
                                for (int j = 0; j < dates.length; j++) {
                                    String key = year + "-" + month + "-" + dates[j];
                                    long sec = DateUtil.formatToCloudSaveDateStyleMs(key);
                                    // Days whose start lies after the phone's current time are not
                                    // marked.
                                    if (sec <= (deviceTime)) {
                                        com.haibin.calendarview.Calendar temp = new com.haibin.calendarview.Calendar();
                                        // The marks take year and month from the fragment's
                                        // fields, not from the date string in the response.
                                        temp.setYear(CloudListFragment.this.year);
                                        temp.setMonth(CloudListFragment.this.month);
                                        temp.setDay(Integer.valueOf(dates[j]));
                                        schemeDates.add(temp);
                                    }
                                }
                            }
                            // Marks are applied only while the calendar dialog is showing; an
                            // empty set is passed as null.
                            if (confirmDialog.calendarDialog != null && confirmDialog.calendarDialog.isShowing()) {
                                CalendarView cv = confirmDialog.getCalendarView();
                                if(cv != null){
                                    if (schemeDates.size() == 0)
                                        cv.setSchemeDate(null);
                                    else
                                        cv.setSchemeDate(schemeDates);
                                }
                            }

                        } else if (retCode == 10004) {
                            DialogHelper.getInstance().showTokenInvalidDialog(getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.d(logTag, "getCalendarFlag:onFailure=" + error.getMessage());
                    super.onFailure(statusCode, headers, responseBody, error);
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Loads one 24-hour window starting at t (UTC seconds) for deviceUid, falling back to the
     * first registered device when none is set. fileList is cleared and page reset before the
     * request, so the old rows are dropped at once. Without permission message 4 shows the tip
     * instead. For t 1000000 the window is [1000000, 1086400].
     */
    private void loadCloudListForDay(int t) {
        int t2 = t + 86400;
        if (DeviceRegistry.devices.size() > 0) {
            if (deviceUid == null) {
                deviceUid = DeviceRegistry.devices.get(0).uid;
            }
            DeviceInfo2 info2 = DeviceRegistry.findDevice(deviceUid);
            if (info2 != null) {
                if (PermissionUtil.isPermission(info2.info, PermissionUtil.permission_playback)) {
                    String[] devices = new String[]{deviceUid};
                    page = 1;
                    fileList.clear();
                    updateTitle(info2.info.nickName);
                    requestCloudList(devices, t, t2);
                } else {
                    workHandler.sendEmptyMessage(4);
                }
            }
        }
    }


    /**
     * Requests one page for the given devices and window and remembers them for paging. Each call
     * installs a fresh fInfos list as lastRequest, and only the response that still owns
     * lastRequest is merged.
     */
    public void requestCloudList(String[] dev_uids, int t1, int t2) {
        deviceUids = dev_uids;
        startTime = t1;
        endTime = t2;
        CloudSaveListJsonBean req = new CloudSaveListJsonBean();
        CloudSaveListJsonBean.CloudList cloudList = req.new CloudList();
        cloudList.setToken(getHelper().getConfig("TOKEN"));
        cloudList.setDevice_uid(dev_uids);
        // Message 1 shows the progress bar until the response arrives.
        workHandler.sendEmptyMessage(1);
        int offset = currentDevice.info.timeDiff;
        Log.d(logTag, "getCloudSaveList offset:." + offset);
        cloudList.setTimestamp(new int[]{t1, t2});
        cloudList.setPage(page);
        cloudList.setTime_revised(true);
        cloudList.setSummer_time(currentDevice.info.enableDST == 1);
        cloudList.setTime_diff(offset);
        final List<FileInfo> fInfos = new ArrayList<FileInfo>();
        lastRequest = fInfos;
        httpClient.getCloudSaveList(getActivity(), cloudList, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {
                // The 1000 reload is cancelled before the code is checked, so an HTTP success
                // carrying an error code also ends it.
                uiHandler.removeMessages(1000);
                workHandler.sendEmptyMessage(0);
                final String responseStr = new String(responseBody);
                dismissWaitDialog(getActivity());
                Log.d("zoe..", "getCloudSaveList response:" + new String(responseBody));
                try {
                    JSONObject response = new JSONObject(responseStr);
                    int retCode = response.getInt("code");
                    // 10004 means the token is no longer valid; other non-zero codes show the
                    // server's msg.
                    if (retCode == 10004) {
                        DialogHelper.getInstance().showTokenInvalidDialog(getActivity());
                    } else if (retCode != 0) {
                        getHelper().showMessage(response.optString("msg"));
                    } else {
                        // Parsing, OSS setup and thumbnail requests run on a separate thread. The
                        // list itself is changed on the UI thread, and the UI is updated only
                        // through uiHandler message 1 and workHandler message 2.
                        new Thread() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                CloudSaveListJsonBean.CloudList.Result data = gson.fromJson(responseStr, CloudSaveListJsonBean.CloudList.Result.class);
                                totalCount = data.getData().getCount().getTotal();

                                int cloud = data.getData().getCloud();
                                boolean service = data.getData().isService();
                                // cloud 0 without service shows the no-service panel through
                                // message 2; nothing is merged.
                                if (cloud == 0 && !service) {// 未开通服务
                                    workHandler.sendEmptyMessage(2);
                                } else {
                                    List<CloudSaveListJsonBean.CloudList.Result.Data.DataList> datas = data.getData().getDataList();
                                    for (int i = 0; i < datas.size(); i++) {
                                        CloudSaveListJsonBean.CloudList.Result.Data.DataList dl = datas.get(i);
                                        int t = dl.getStatus();
                                        // Only statuses 2, 3, 4 and 6 become rows; other entries
                                        // are skipped.
                                        if (t == 2 || t == 3 || t == 4 || t == 6) {
                                            FileInfo fileInfo = new FileInfo();
                                            fileInfo.setUid(dl.getDevice_uid());
                                            fileInfo.setFileType(dl.getType());
                                            fileInfo.setFileImgCloudPath(dl.getImg());
                                            if (t != 1) {
                                                // The video path is derived from the image path:
                                                // "a/jpg/n.jpg" becomes "a/video/n.mp4".
                                                String f = dl.getImg().replace("/jpg", "/video");
                                                fileInfo.setFileCloudPath(f.replace(".jpg", ".mp4"));
                                            }
                                            // Status 4 entries are pictures; their path keeps the
                                            // .jpg name under "/hdp", so "a/jpg/n.jpg" becomes
                                            // "a/hdp/n.jpg".
                                            if (t == 4) {
                                                String f = dl.getImg().replace("/jpg", "/hdp");
                                                fileInfo.setFileCloudPath(f);
                                            }

                                            String name;
                                            // An img path with four '/'-separated parts, like
                                            // "a/b/jpg/n.jpg", takes part 3 of the derived cloud
                                            // path as the file name; other paths take part 2.
                                            int dt = dl.getImg().split("/").length;
                                            if (dt == 4) {
                                                name = fileInfo.getFileCloudPath().split("/")[3];
                                            } else {
                                                name = fileInfo.getFileCloudPath().split("/")[2];
                                            }
                                            // The name is split on '_': part 0 holds the date
                                            // digits, part 1 the time digits and part 3 the
                                            // duration, so a name needs at least four parts.
                                            fileInfo.setDuration(name.split("_")[3]);
                                            fileInfo.setFileName(name);
                                            fileInfo.setId(dl.getId());
                                            fileInfo.setUuid(dl.getUuid());
                                            fileInfo.setCloud(dl.getCloud());
                                            fileInfo.setRealName(dl.getRealname());
                                            fileInfo.setStatus(t);
                                            // The index is the entry's position in this server
                                            // page, not in fileList.
                                            fileInfo.setIndex(i);
                                            fileInfo.setTimestamp(dl.getEvent_time());
                                            // Each entry gets an OSS client for its own endpoint
                                            // and bucket, with uiHandler as its handler.
                                            OssService oss = getHelper().initOSS(dl.getEnd_point(), dl.getBucket_name());
                                            oss.setHandler(uiHandler);
                                            fileInfo.setOss(oss);

                                            String[] params = name.split("_");
                                            StringBuilder date = new StringBuilder(params[0]);
                                            // YYYYMMDD becomes YYYY/MM/DD (the second insert is at
                                            // 7 of the already lengthened string), and HHMMSS
                                            // becomes HH:MM:SS.
                                            date.insert(4, "/").insert(7, "/");
                                            StringBuilder time = new StringBuilder(params[1]);
                                            time.insert(2, ":").insert(5, ":");
                                            if (params.length > 3) {
                                                fileInfo.setFileTimeLength(Integer.parseInt(params[3]));
                                            }
                                            // The deprecated Date(String) constructor parses this
                                            // text in the phone's default time zone.
                                            fileInfo.setRecordTime(new Date(date + " " + time));

                                            DeviceInfo2 info2 = DeviceRegistry.findDevice(dl.getDevice_uid());
                                            // Rows for devices missing from DeviceRegistry or
                                            // lacking playback permission are dropped here, after
                                            // their OSS client was created.
                                            if (info2 == null || !PermissionUtil.isPermission(info2.info, PermissionUtil.permission_playback)) {
                                                continue;
                                            }
                                            fInfos.add(fileInfo);
                                            // The thumbnail is fetched asynchronously only for
                                            // rows that were kept.
                                            oss.asyncGetImg(fileInfo);
                                        }
                                    }
                                    // The merge runs on the UI thread so fileList is changed on
                                    // the same thread that the adapter reads from.
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (fInfos != lastRequest) {
                                                return;
                                            }
                                            fileList.addAll(fInfos);
                                            sortFileList();
                                            // The global CloudFileList holds only this page, while
                                            // fileList holds every page merged so far.
                                            UbiaApplication.CloudFileList = fInfos;

                                            loadedCount = fileList.size();

                                            Message uiMsg = new Message();
                                            uiMsg.what = 1;
                                            uiHandler.sendMessage(uiMsg);
                                        }
                                    });
                                }
                            }
                        }.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request does not cancel the 1000 reload, so if it is running it keeps
                // requesting the device's current day every 3000 ms.
                Log.d("zoe..", "getCloudSaveList fail: statusCode=" + statusCode + "  error=" + error.getMessage());
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    /**
     * Copies the thumbnail into the first fileList entry with the same file name, if the incoming
     * one has an image. The adapter is refreshed even when nothing matched.
     */
    private void updateFileThumbnail(FileInfo info) {
        if (info != null) {
            for (FileInfo fi : fileList) {
                if (fi.getFileName().equals(info.getFileName())) {
                    if (info.getThumbnailImg() != null)
                        fi.setThumbnailImg(info.getThumbnailImg());
                    break;
                }
            }
        }
        videoAdapter.setData(fileList);
    }

    /**
     * The list and flag are reset on the calling thread, and the folder is scanned on a new
     * thread, creating it if missing. Only regular files are collected. When openVideoDirectly is
     * true the scan ends by sending 1001 with fileInfo.
     */
    private void loadLocalFiles(final boolean openVideoDirectly, final FileInfo fileInfo) {
        localFiles.clear();
        localFilesLoaded = false;
        new Thread() {
            @Override
            public void run() {
                final String videoPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/acmecam/cloudVideo/";
                File ff = new File(videoPath);
                if (!ff.exists()) {
                    ff.mkdirs();
                }
                File[] files = ff.listFiles();
                if(files != null)
                    for (File f : files) {
                        if (!f.isDirectory() && f.isFile()) {
                            FileInfo fi = new FileInfo();

                            // 获取本地文件的名字
                            String fileName = f.getName();
                            fi.setFileName(fileName);
                            // 获取文件的实际路径，这个路径是绝对路径
                            String filePath = f.getAbsolutePath();
                            fi.setFileLocatPath(filePath);
                            // 获取文件的链接地址
                            fi.setFileLocatUri("file://" + f.getAbsolutePath());
                            localFiles.add(fi);
                        }
                    }
                // The flag is set only after the scan, which tells openLocalFile the list is
                // complete.
                localFilesLoaded = true;
                if (openVideoDirectly) {
                    Message uiMsg = new Message();
                    uiMsg.what = 1001;
                    uiMsg.obj = fileInfo;
                    uiHandler.sendMessage(uiMsg);
                }
            }
        }.start();
    }

    /**
     * Marks each fileList entry that has a local file of the same name as synced (sync state 1)
     * and records its path. When fileInfo names one of them, that file is played. Without a
     * finished scan only the adapter is refreshed.
     */
    private void openLocalFile(FileInfo fileInfo) {
        if (localFilesLoaded == true) {
            for (FileInfo fi : fileList) {
                for (FileInfo fl : localFiles) {
                    try {
                        if (!fi.getFileName().equals(fl.getFileName())) {
                            continue;
                        }
                        try {
                            fi.setSyncState(1);
                            fi.setFileLocatPath(fl.getFileLocatPath());
                            // A local file that MediaMetadataRetriever cannot open is deleted.
                            MediaMetadataRetriever media = new MediaMetadataRetriever();
                            // 无法读取的视频文件会被删除
                            media.setDataSource(fi.getFileLocatPath());
                        } catch (Exception ex) {
                            new File(fi.getFileLocatPath()).delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    break;
                }
                // In multi-device mode Mp4PlayActivity receives the whole fileList and the loop
                // stops; in single-device mode LiveCloudNotifier gets the file and the loop
                // continues marking the remaining rows.
                if (fileInfo != null && fi.getFileName().equals(fileInfo.getFileName())) {
                    if(singleDevice){
                        LiveCloudNotifier.getInstance().OnLiveCloudVideoFileCallback(fi);
                    }else {
                        ActivityManager.isFinishMainActivity = false;
                        Intent intent = new Intent(getActivity(), Mp4PlayActivity.class);
                        UbiaApplication.CloudFileList = fileList;
                        intent.putExtra("position", clickedPosition);
                        intent.putExtra("dev_uid", deviceUid);
                        intent.putExtra("path", fi.getFileLocatPath());
                        intent.putExtra("fileDate", fi.getRecordTime());
                        startActivity(intent);
                        workHandler.sendEmptyMessage(0);
                        break;
                    }
                }
            }
        }
        videoAdapter.setData(fileList);
    }

    /**
     * Sorts fileList by display name, case-insensitive, in descending order. An exception from the
     * sort is logged and the list is left as it was.
     */
    private void sortFileList() {
        try {
            Collections.sort(fileList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareInfo((FileInfo) o1, (FileInfo) o2);
                }

                private int compareInfo(FileInfo f1, FileInfo f2) {
                    if (f1.getDisplayName().compareToIgnoreCase(f2.getDisplayName()) > 0) {
                        return -1;
                    }
                    return 1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String formatFirmwareVersion(int version) {
        byte[] temp = new byte[4];
        temp[3] = (byte) (version);
        temp[2] = (byte) (version >>> 8);
        temp[1] = (byte) (version >>> 16);
        temp[0] = (byte) (version >>> 24);
        StringBuffer a = new StringBuffer();
        a.append(temp[0] & 0xFF).append('.').append(temp[1] & 0xFF).append('.').append(temp[2] & 0xFF).append('.').append(temp[3] & 0xFF);
        deviceInfo.firmwareVersionPrefix = temp[0] & 0xFF;
        return a.toString();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // 停止每 3 秒一次的列表重试
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Shows the three-step guide for the edit button, the device picker and the calendar once,
     * recorded under "GUIDE_CLOUD" before it is shown.
     */
    public void showUserGuide() {
        if (SharedPreferencesMaganger.isNeedGuile(getActivity(), "GUIDE_CLOUD")) {
            SharedPreferencesMaganger.setGuilded(getActivity(), "GUIDE_CLOUD");

            View view1 = View.inflate(getActivity(), R.layout.guideview_left, null);
            View view2 = View.inflate(getActivity(), R.layout.guideview_right, null);
            View view4 = View.inflate(getActivity(), R.layout.guideview_bottom, null);

            int gvMargin = DialogUtil.dip2px(getActivity(), 10.0F);
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
            // The host is cast to MainActivity, so this may be called only when the fragment is
            // hosted there.
            MainActivity mainActivity = (MainActivity) getActivity();
            // 构建 GuideComponent
            final GuideComponent component1 = new GuideComponent.GuideComponentBuilder().setTargetView(leftText)
                    .setShape(1).setTips(view1, view1.findViewById(R.id.textView), getString(R.string.guild_main_cloud_edit_tips)).setAutoDismiss(true).setTipMargins(0, gvMargin, 0, 0)
                    .setPadding(gvMargin, gvMargin, gvMargin, gvMargin).setGravity(4).build();

            final GuideComponent component2 = new GuideComponent.GuideComponentBuilder().setShape(1).setTargetView(centerLayout).setTips(view4, view4.findViewById(R.id.textView), getString(R.string.guild_main_cloud_device_tips))
                    .setAutoDismiss(true).setAnchorOffset(gvMargin, centerLayout).setPadding(gvMargin * 5, 0, gvMargin * 3, 0).setGravity(4).build();
            final GuideComponent component3 = new GuideComponent.GuideComponentBuilder().setShape(1).setTargetView(rightImage).setTips(view2, view2.findViewById(R.id.textView), getString(R.string.guild_main_cloud_day_tips))
                    .setAutoDismiss(true).setTipMargins(0, rightImage.getHeight()+gvMargin*2-statusBarHeight, -rightImage.getWidth(), 0).setPadding(gvMargin, gvMargin, gvMargin, gvMargin).setGravity(1).build();
            // 构建 GuideBuilder
            GuideBuilder builder = new GuideBuilder.GuideBuilderStep().addComponent(component1).addComponent(component2).addComponent(component3).setCancelable(false).build();
            // The guide is not cancelable; each step dismisses itself when tapped.
            builder.show(mainActivity.getSupportFragmentManager(), "hit");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onDel(int position) {
        confirmDeleteItem(position);
    }

    /**
     * 1000 ms debounce for row taps, separate from the 500 ms one in onClick.
     */
    private long clickTime = 0;
    private long previousClickTime = 0;

    @Override
    public void onItemClick(final int position) {
        if(requestPermission(BaseActivity.CODE_FOR_WRITE_PERMISSION)){
            if(videoAdapter.isEditing) {
                return;
            }
            clickTime = System.currentTimeMillis();
            if (clickTime - previousClickTime < 1000) {
                return;
            }
            previousClickTime = clickTime;
            clickedPosition = position;
            if (fileList.size() > 0) {

                final FileInfo fileInfo = fileList.get(position);
                // A row whose getCloud() is not 1 cannot be opened; the dialog offers the service
                // purchase for that file's device.
                if(fileInfo.getCloud() != 1){
                    DialogHelper.getInstance().showConfirm(getActivity(), null, getString(R.string.cloud_delete_renew), getString(R.string.cloud_delete_expired), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestDeviceService(fileInfo.getUid());
                            DialogHelper.getInstance().getDialog().dismiss();
                        }
                    });
                    return;
                }
                // Status 4 rows are pictures, viewed from their cloud path in PhotoViewActivity.
                if(fileInfo.getStatus() == 4){
                    Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                    intent.putExtra("uri", fileInfo.getFileCloudPath());
                    intent.putExtra("uid", fileInfo.getUid());
                    startActivity(intent);
                    return;
                }
                // uiHandler is set as the OSS handler again before the download starts.
                fileInfo.getOss().setHandler(uiHandler);
                // Sync state 0 means there is no local copy yet; the download is started and the
                // progress bar shown.
                if (fileInfo.getSyncState() == 0) {
                    try {
                        Log.d(logTag, "下载oss:" + fileInfo.getFileCloudPath());
                        fileInfo.getOss().asyncGetVideo(fileInfo, getActivity());
                        workHandler.sendEmptyMessage(1);
                        Toast.makeText(getActivity(), getActivity().getString(R.string.loading), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (fileInfo.getSyncState() == 1) {
                    if(!singleDevice){
                        ActivityManager.isFinishMainActivity = false;
                        Intent intent = new Intent(getActivity(), Mp4PlayActivity.class);
                        UbiaApplication.CloudFileList = fileList;
                        intent.putExtra("dev_uid", deviceUid);
                        intent.putExtra("path", fileInfo.getFileLocatPath());
                        intent.putExtra("position", position);
                        intent.putExtra("fileDate", fileInfo.getRecordTime());
                        startActivity(intent);
                    }else {
                        // In single-device mode only statuses 2 and 3 are handed to
                        // LiveCloudNotifier.
                        if (fileInfo.getStatus() == 3 || fileInfo.getStatus() == 2)
                            LiveCloudNotifier.getInstance().OnLiveCloudVideoFileCallback(fileInfo);
                    }
                }
            }
        }

    }

}
