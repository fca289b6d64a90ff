/*
 * Shows the home list of cameras. It keeps the shared `DeviceRegistry.devices` list in step with a
 * local device table and with the server's paged device list, and draws that list through an inner
 * adapter. On resume it chooses one of three paths: register a stored unbound device, fetch from
 * the server, or just reload from the table. Server results go through `saveDeviceList` into the
 * table; `syncDeviceList` then copies the table into the registry, and `updateListView` redraws.
 * Failed fetches retry on a counter and then fall back to the stored devices. It also runs the
 * first-run notification and auto-start prompts, a one-time guide overlay, firmware update tips
 * (compared as packed version numbers) and share invitations answered through the server.
 */
package com.cysatec.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.LiveViewTemp;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.adddevice.AddCameraMainActivity;
import cn.sylato.activity.adddevice.box.BoxListActivity;
import cn.sylato.activity.local.LocalAddActivity;
import cn.sylato.activity.local.LocalListActivity;
import cn.sylato.base.BaseFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.bean.json.FamilyJsonBean;
import cn.sylato.bean.json.NoticeBean;
import cn.sylato.bean.json.ShareJsonBean;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.IntentUtils;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.DialogUtil;
import cn.sylato.widget.MyProgressBar;
import cn.sylato.widget.RecycleImageView;

import com.api.ApiClient;
import com.api.HttpApi;
import com.cysatec.DeviceInfo2;
import com.cysatec.activity.settings.OfflineSettingActivity;
import com.cysatec.db.DeviceDao;
import com.cysatec.db.LocalInfoDao;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.event.EventDispatcher;
import com.cysatec.event.EventListener;
import com.cysatec.registry.DeviceRegistry;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.util.MobileInfoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.guide.view.core.GuideBuilder;
import app.guide.view.core.GuideComponent;
import app.guide.view.core.StatusBarUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainCameraFragment extends BaseFragment implements EventListener {
    private String logTag = "dev..." + getClass().getName();

    /**
     * Counts consecutive failed device-list fetches; fetchDeviceList's failure handler compares it
     * with 3 and sets it back to 0 once it falls back to the table.
     */
    private int loadFailCount;
    private ViewGroup rootView;
    /**
     * Assigned only in getInstance within this class.
     */
    public static MainCameraFragment instance;
    public static String snapshotDirPath;
    public static int instanceCount;
    private View footerView;
    private MyProgressBar progressBar;
    private final int defaultType = 1;
    private ApiClient apiClient = ApiClient.getInstance();
    private HttpApi httpApi = HttpApi.getInstance();
    private DeviceInfo2 selectedDevice = null;
    private CameraListAdapter cameraAdapter;
    private Unbinder unbinder;
    private DeviceDao deviceDao;
    /**
     * Read from the activity's intent in onActivityCreated. While true, onResume starts server
     * fetches instead of only reloading the table; that branch clears it afterwards.
     */
    boolean fromLogin;
    /**
     * Timestamps for the 1500 ms double-tap guard in itemClickListener; lastClickTime moves only
     * when a tap is accepted.
     */
    private long lastClickTime = 0;
    private long clickTime = 0;
    @BindView(R.id.listView) public ListView listView;
    @BindView(R.id.home_btn) public ImageView homeBtn;
    @BindView(R.id.right_ico) public ImageView rightIco;
    @BindView(R.id.addBtn) public RelativeLayout addBtn;
    @BindView(R.id.add_note) public TextView addNote;
    @BindView(R.id.add_tv) public TextView addTv;
    @BindView(R.id.load_pb) public ProgressBar loadPb;
    @BindView(R.id.swipeRefreshLayout) public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while a pull-to-refresh fetch is running, so further pulls start no new fetch;
     * stopRefreshing clears it after a successful response or after the 4-second timer.
     */
    private boolean isRefreshing = false;

    /**
     * Page that fetchDeviceList asks for next: starts at 1, goes up while the server reports more
     * pages, and goes back to 1 after the last page is saved.
     */
    private int pageNumber = 1;
    /**
     * Collects the pages of one fetch; it is cleared when page 1 arrives, and saveDeviceList reads
     * it once paging ends.
     */
    private List<DeviceListJsonBean.DeviceList.Result.DData.DList> deviceList = new ArrayList<>();

    /**
     * Runs the notification-enabled check first, then gives the stored token and secret to the
     * shared ApiClient so later requests through it carry them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotificationEnabled();
        initTokens();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(logTag, "onCreateView..");
        View view = View.inflate(getActivity(), R.layout.p11, null);
        // Binding must come before setupView, which uses the bound list, buttons and refresh
        // layout; onDestroyView undoes it.
        unbinder = ButterKnife.bind(this, view);

        // Created here because onResume and the sync code read deviceDao, and the fragment
        // lifecycle runs onCreateView before onResume.
        deviceDao = new DeviceDao(getActivity());

        // Shows the push prompt until it has been answered once, and the auto-start prompt on
        // later starts, before the list is wired.
        checkNotificationPermission();
        setupView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(logTag, "onActivityCreated....");
        // Defaults to false when the activity was started without the isFormLogin extra.
        fromLogin = getActivity().getIntent().getBooleanExtra("isFormLogin", false);

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Both flags are reset on every resume; each navigation handler below sets
            // isFinishMainActivity to false before opening another screen.
            ActivityManager.isFinishMainActivity = true;
            UbiaApplication.isSetupDevice = false;
            Log.d(logTag, "onResume...." + UbiaApplication.isOppo() + ".." + fromLogin + ".." + deviceDao.getAllDevices().size());
            // Works on the registry as it stands before any fetch in this resume, so it compares
            // versions saved by earlier fetches.
            checkAllFirmware();

            // hasUnboundDevice has already started a family fetch and a server registration for
            // the first unbound device; a successful registration reloads from the server, so here
            // only the stored table is shown.
            if (hasUnboundDevice()) { //未登记设备
                refreshDeviceList();
                return;
            }
            // A server fetch runs when the list was fetched before, when isOppo() is true, right
            // after login, or when the table is empty; in every other case the table alone feeds
            // the list.
            if (UbiaApplication.isGetDeviceList ||                        //是否以及获取过设备列表
                    UbiaApplication.isOppo() ||
                    fromLogin ||
                    deviceDao.getAllDevices().size() == 0) {
                // After login a type 1 fetch updates existing rows and the family list is fetched;
                // when isOppo() is true, a type 0 fetch is started as well. fromLogin is cleared
                // afterwards.
                if (fromLogin) {//第一次登录返回到MainCameraFragment
                    loadPb.setVisibility(View.VISIBLE);
                    if (UbiaApplication.isOppo()) {
                        loadDevices();
                    }
                    fetchDeviceList(1);
                    fetchFamilyList();
                    fromLogin = false;
                } else {
                    // loadDevices is a type 0 fetch: once every page has arrived, the device table
                    // is cleared and rebuilt.
                    loadDevices();
                    fetchFamilyList();
                }
            } else {
                refreshDeviceList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife clears the bound view fields here, so network callbacks that arrive later
        // find loadPb and the other views null; the failure handler in fetchDeviceList catches
        // that case.
        unbinder.unbind();
    }

    /**
     * Reads TOKEN and TOKEN_SECRET from the helper's config; called from onCreate, so the shared
     * ApiClient has them before addDeviceToServer uses it.
     */
    private void initTokens() {
        String token = getHelper().getConfig("TOKEN");
        String secret = getHelper().getConfig("TOKEN_SECRET");
        apiClient.setToken(token, secret);
    }

    /**
     * Wires the title, the add footer, the registry-backed adapter and every click and refresh
     * handler; the ButterKnife fields must already be bound.
     */
    private void setupView(View view) {
        TextView titleTextView = view.findViewById(R.id.title);
        titleTextView.setText(getString(R.string.title_camera));

        rootView = (ViewGroup) view;
        footerView = getActivity().getLayoutInflater().inflate(R.layout.camera_list_foot,null);
        TextView foot_tv = footerView.findViewById(R.id.add_tv);
        foot_tv.setText(R.string.add_device);

        // The footer sits after the last device row, so its adapter position equals the device
        // count; itemClickListener uses that to tell it from a device.
        listView.addFooterView(footerView);
        progressBar = new MyProgressBar(getActivity(), rootView);
        // The adapter gets the registry list itself, not a copy; entries that syncDeviceList adds
        // or removes appear once notifyDataSetChanged runs.
        cameraAdapter = new CameraListAdapter(getActivity(), DeviceRegistry.devices);
        try{
            listView.setAdapter(cameraAdapter);
        }catch(Exception e){
            getHelper().showMessage("setupView:"+e.getMessage());
        }

        listView.setOnItemClickListener(itemClickListener);

        homeBtn.setBackgroundResource(R.mipmap.p28_home);
        rightIco.setBackgroundResource(R.mipmap.p28_zhongji);
        rightIco.setVisibility(View.VISIBLE);
        rightIco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // A view holds one click listener, so this one replaces the listener set just above and
        // opens BoxListActivity.
        rightIco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.isFinishMainActivity = false;
                Intent intent = new Intent(getActivity(),BoxListActivity.class);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.left_ll).setOnClickListener(null);

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.isFinishMainActivity = false;
                // When at least one family row is stored, AddCameraMainActivity opens; otherwise
                // LocalAddActivity opens. The footer row makes the same choice.
                if(hasFamilyData()){
                    Intent intent = new Intent(getActivity(),AddCameraMainActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getActivity(),LocalAddActivity.class);
                    startActivity(intent);
                }
            }
        });

        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.isFinishMainActivity = false;
                Intent intent = new Intent(getActivity(),LocalListActivity.class);
                startActivity(intent);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only a pull made while no refresh is running starts loadDevices. Every pull,
                // repeats included, posts its own 4-second timer, so the spinner stops within 4 s
                // even if the fetch never answers; a successful response stops it earlier.
                if(!isRefreshing){
                    loadDevices();
                    isRefreshing = true;
                }
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        stopRefreshing();
                    }
                }, 4000);
            }
        });
    }

    /**
     * The null check matters because the delayed timer or a network callback can run after
     * onDestroyView has cleared the bound fields.
     */
    private void stopRefreshing(){
        isRefreshing = false;
        if(swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
            // A tap is dropped unless more than 1500 ms have passed since the last accepted one.
            // Taps at T, T+1000 and T+1600 open the first and the third: 1000 is not over 1500,
            // but 1600 is.
            clickTime = System.currentTimeMillis();
            if (clickTime - lastClickTime > 1500) {
                lastClickTime = clickTime;
            } else {
                return;
            }

            // Positions at or past the device count can only be the footer row.
            if (position >= DeviceRegistry.devices.size()) {
                ActivityManager.isFinishMainActivity = false;
                if(hasFamilyData()){
                    Intent intent = new Intent(getActivity(),AddCameraMainActivity.class);
                    startActivity(intent);
                }else {
                    ActivityManager.isFinishMainActivity = false;
                    Intent intent = new Intent(getActivity(), LocalAddActivity.class);
                    startActivity(intent);
                }
                return;
            }
            selectedDevice = DeviceRegistry.devices.get(position);
            if (position < DeviceRegistry.devices.size()) {
                openLiveView(position);
            }
        }
    };

    /**
     * Looks the device up on a worker thread. When its DBID is still 0, the row id is fetched from
     * the table by UID and stored on the in-memory info, then LiveViewTemp starts with the UID
     * under device_uid.
     */
    private void openLiveView(final int index) {
        if (index < DeviceRegistry.devices.size()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceInfo deviceInfo = DeviceRegistry.devices.get(index).info;
                    Bundle bundle = new Bundle();
                    bundle.putString("device_uid", deviceInfo.UID);
                    if (deviceInfo.DBID == 0) {
                        DeviceDao deviceDao = new DeviceDao(getActivity());
                        deviceInfo.setDBID(deviceDao.getDbId(deviceInfo.UID));
                    }
                    ActivityManager.isFinishMainActivity = false;
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), LiveViewTemp.class);
                    startActivity(intent);
                }
            }).start();
        }
    }

    /**
     * Linear scan that returns the first registry entry with a matching UID. It returns null when
     * none matches or when the scan throws, for example on an entry whose UID is null.
     */
    public static DeviceInfo2 findDeviceByUid(String uid) {
        try {
            for (DeviceInfo2 d : DeviceRegistry.devices) {
                if (d.info.UID.equals(uid)) {
                    return d;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same scan as findDeviceByUid but without the catch, so an exception during the scan reaches
     * the caller.
     */
    public static boolean containsDeviceUid(String uid) {
        for (DeviceInfo2 d : DeviceRegistry.devices) {
            if (d.info.UID.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lazily creates one shared fragment; every call also sets instanceCount to 0.
     */
    public static MainCameraFragment getInstance() {
        if (instance == null) {
            Log.i("IOTCamera", "====mainCameraFragment is null====");
            instance = new MainCameraFragment();
        }
        instanceCount = 0;
        return instance;
    }

    /**
     * Compares the device's stored firmware number with lastFwVer, which saveDeviceList packs. A
     * tip appears only when both are positive, the new one is larger, and the dialog flag for this
     * version string is not 1. Setting that flag afterwards keeps both firmware checks from
     * offering that version string again. The red flag is stored as 1 when a tip was shown and -1
     * otherwise.
     */
    private void checkFirmwareUpdate(final DeviceInfo2 d, final String fwVer) {
        try {
            int hasVersion = SharedPreferencesMaganger.getDeviceFwVer(getActivity(), d.uid);
            int newVersion = d.info.lastFwVer;
            if (hasVersion > 0 && newVersion > 0 && newVersion > hasVersion
                    && SharedPreferencesMaganger.getFwDialogFlag(getActivity(), fwVer) != 1) {
                DialogHelper.getInstance().showTipDialog(getActivity(), d.info.nickName,
                        getString(R.string.firmware_update),
                        getString(R.string.event_type_501) + ":" + fwVer,
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent localIntent = new Intent(getActivity(), LiveViewTemp.class);
                        localIntent.putExtra("device_uid", d.uid);
                        localIntent.putExtra("NotificationManager", true);
                        startActivity(localIntent);
                        DialogHelper.getInstance().getDialog().dismiss();
                    }
                });
                SharedPreferencesMaganger.setFwDialogFlag(getActivity(), fwVer, 1);
                SharedPreferencesMaganger.setFwRedFlag(getActivity(), d.uid, 1);
            } else {
                SharedPreferencesMaganger.setFwRedFlag(getActivity(), d.uid, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each registry device, takes the version string stored for its model and, if its dialog
     * flag is still 0, compares it with the device's stored number. The first out-of-date device
     * gets a dialog and the loop stops, so one call shows at most one tip. Devices with no stored
     * version string, or a stored number of 0, are skipped.
     */
    private void checkAllFirmware() {
        try {
            for (final DeviceInfo2 d : DeviceRegistry.devices) {
                String modelNum = String.valueOf(d.info.modelNum);
                String fwVer = SharedPreferencesMaganger.getFwVer(getActivity(), modelNum);
                if (fwVer != null) {
                    if (SharedPreferencesMaganger.getFwDialogFlag(getActivity(), fwVer) == 0) {
                        int hasVersion = SharedPreferencesMaganger.getDeviceFwVer(getActivity(), d.uid);
                        String serverVersion[] = fwVer.split("\\.");
                        int newVersion = Integer.parseInt(serverVersion[1]) << 16 |
                                Integer.parseInt(serverVersion[2]) << 8 |
                                Integer.parseInt(serverVersion[3]) << 0;
                        if (hasVersion > 0 && newVersion > hasVersion) {
                            DialogHelper.getInstance().showTipDialog(getActivity(), d.info.nickName,
                                    getString(R.string.firmware_update),
                                    getString(R.string.event_type_501) + ":" + fwVer,
                                    new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent localIntent = new Intent(getActivity(), LiveViewTemp.class);
                                    localIntent.putExtra("device_uid", d.uid);
                                    localIntent.putExtra("NotificationManager", true);
                                    startActivity(localIntent);
                                    DialogHelper.getInstance().getDialog().dismiss();
                                }
                            });
                            SharedPreferencesMaganger.setFwDialogFlag(getActivity(), fwVer, 1);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this fragment with EventDispatcher for onEvent, copies the table into the
     * registry, then redraws; the sync must come first because updateListView decides by registry
     * size.
     */
    private void refreshDeviceList() {
        EventDispatcher.getInstance().setListener(this);
        syncDeviceList();
        updateListView();
    }

    /**
     * Switches between the list and the empty layout by registry size and sets the footer or
     * empty-state wording; an exception, such as a view cleared after onDestroyView, is logged and
     * leaves the screen as it was.
     */
    private void updateListView() {
        try {
            if (DeviceRegistry.devices.size() != 0) {
                listView.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.empty_ll).setVisibility(View.GONE);
                // With fewer than 128 devices the add footer is kept or put back; at 128 or more
                // it is removed, so the list offers no add row.
                if(DeviceRegistry.devices.size()<128){
                    if (listView.getFooterViewsCount()==0) {
                        listView.addFooterView(footerView);
                        cameraAdapter.notifyDataSetChanged();
                    };
                }else {
                    if (listView.getFooterViewsCount()>0) {
                        listView.removeFooterView(footerView);
                        cameraAdapter.notifyDataSetChanged();
                    };
                }

                // With no stored family the footer asks to add a family; with one it offers to add
                // a device.
                if(!hasFamilyData()){
                    TextView foot_tv = footerView.findViewById(R.id.add_tv);
                    foot_tv.setText(R.string.family_add);
                    cameraAdapter.notifyDataSetChanged();
                }else {
                    TextView foot_tv = footerView.findViewById(R.id.add_tv);
                    foot_tv.setText(R.string.add_device);
                    cameraAdapter.notifyDataSetChanged();
                }
            } else {
                // The empty layout replaces the list; its note, label and icon follow the same
                // family test as the footer.
                listView.setVisibility(View.GONE);
                rootView.findViewById(R.id.empty_ll).setVisibility(View.VISIBLE);
                if(!hasFamilyData()){
                    addNote.setText(R.string.family_add_note);
                    addTv.setText(R.string.family_add);
                    ImageView imageView = rootView.findViewById(R.id.empty_ll).findViewById(R.id.icon_img);
                    imageView.setBackgroundResource(R.mipmap.p11_house);
                }else {
                    addNote.setText(R.string.add_device_nodevice);
                    addTv.setText(R.string.add_device);
                    ImageView imageView = rootView.findViewById(R.id.empty_ll).findViewById(R.id.icon_img);
                    imageView.setBackgroundResource(R.mipmap.com_device);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the local family table with the server's list, but only on code 0 with msg
     * "success". Each returned entry is inserted with its country name resolved; an empty or null
     * list leaves the table empty. updateListView runs afterwards because the footer and
     * empty-state wording depend on whether any family exists.
     */
    private void fetchFamilyList(){

        final FamilyJsonBean.FamilyList req = (new FamilyJsonBean()).new FamilyList();
        req.setToken(getHelper().getConfig("TOKEN"));
        httpApi.getFamilyList(getActivity(), req, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..", "getFamilyList response:" + response.toString());
                Gson gson = new Gson();
                FamilyJsonBean.FamilyList.Result resp;
                try {
                    resp = gson.fromJson(response.toString(), FamilyJsonBean.FamilyList.Result.class);
                    if(resp!=null && resp.getCode() == 0 && resp.getMsg().equals("success")) {
                        LocalInfoDao localInfoDao = new LocalInfoDao(getActivity());
                        // Cleared before inserting, so families gone from the server disappear
                        // here; an exception partway leaves only the rows inserted so far.
                        localInfoDao.deleteAll();

                        List<FamilyJsonBean.FamilyList.Result.Data> localList = resp.getData();
                        if(localList!=null && localList.size()>0){
                            for (FamilyJsonBean.FamilyList.Result.Data data : localList) {
                                LocalInfo localInfo = new LocalInfo();
                                localInfo.setId(data.getId());
                                localInfo.setLocalName(data.getName());
                                localInfo.setProvince(data.getProvince());
                                localInfo.setCity(data.getCity());
                                localInfo.setAddr_1(data.getAddr_1());
                                localInfo.setAddr_2(data.getAddr_2());
                                localInfo.setZip_code(data.getZip_code());
                                localInfo.setCountry_code(data.getCountry_code());
                                localInfo.setCountryName(getCountryName(data.getCountry_code()));
                                localInfo.setZoneId(data.getZone_id());
                                new LocalInfoDao(getActivity()).insert(localInfo);
                            }
                        }
                        updateListView();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses the code as hexadecimal, turns it into an ISO code string through StringUtils, finds
     * that string in country_code_list, and returns the entry at the same index of
     * country_name_list. For example "1A" parses to 26 before the lookup. A null or non-hex code,
     * or no match, yields "UNKOWN".
     */
    private String getCountryName(String code){
        try {
            int codeInt = Integer.parseInt(code,16);
            String tempCode = StringUtils.getCurrentLocaltionISOCountryCodeString(codeInt);
            String[] country = getResources().getStringArray(R.array.country_name_list);
            String[] code_1 = getResources().getStringArray(R.array.country_code_list);
            for(int i=0;i<country.length;i++){
                if(tempCode.equals(code_1[i])){
                    return country[i];
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return "UNKOWN";
    }

    /**
     * Asks for one page of the device list. Type 0 comes from loadDevices and makes saveDeviceList
     * rebuild the table; type 1 only updates matching rows. Each further page is requested from
     * inside the success handler with the same type, so pages come one after another and collect
     * in deviceList.
     */
    public void fetchDeviceList(final int type){

        String token = getHelper().getConfig("TOKEN");
        final DeviceListJsonBean.DeviceList req = (new DeviceListJsonBean()).new DeviceList();
        req.setPage(pageNumber);
        req.setType(type);
        req.setToken(token);
        httpApi.getDeviceList(getActivity(), req, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.d(logTag, "getMyDeviceList response:" + response.toString());
                // Stops the pull-to-refresh spinner on every success response, including one with
                // a non-zero code.
                stopRefreshing();

                int code = response.optInt("code");
                // A non-zero code shows the request-error dialog and saves nothing.
                if(code == 0){
                    Gson gson = new Gson();
                    DeviceListJsonBean.DeviceList.Result resp;
                    resp = gson.fromJson(response.toString(), DeviceListJsonBean.DeviceList.Result.class);
                    // A response without a data object is ignored: nothing is saved or redrawn.
                    if (resp.getData() != null) {
                        try {
                            List<DeviceListJsonBean.DeviceList.Result.DData.DList> dataList = resp.getData().getList();
                            List<DeviceListJsonBean.DeviceList.Result.DData.FirmwareVer> firmwareList = resp.getData().getFirmware_ver();
                            if (loadPb != null && loadPb.getVisibility() == View.VISIBLE) {
                                loadPb.setVisibility(View.GONE);
                            }

                            // Page 1 starts a new collection; later pages are appended to what
                            // earlier pages gathered.
                            if(deviceList!=null && pageNumber==1) {
                                deviceList.clear();
                            }
                            if(dataList!=null){
                                // An empty page saves what has been gathered so far, which on page
                                // 1 is nothing, so with type 0 and an existing DAO the table ends
                                // up empty.
                                if(dataList.size() == 0){
                                    saveDeviceList(firmwareList, type);
                                }else{
                                    deviceList.addAll(dataList);
                                    int pageNum = resp.getData().getList().size();
                                    int totalNum = resp.getData().getCount().getTotal();
                                    // Another page is requested while this page is full and the
                                    // total is not yet reached. With page_num 10 and total 25,
                                    // pages of 10, 10 and 5 bring the size to 10, 20 and 25. The
                                    // third page is short, so paging stops, pageNumber returns to
                                    // 1, the list is saved, and MainActivity's cloud list is
                                    // refreshed.
                                    if(pageNum == resp.getData().getCount().getPage_num() && deviceList.size() != totalNum){
                                        //table上有更多设备
                                        pageNumber++;
                                        fetchDeviceList(type);
                                    }else{
                                        pageNumber = 1;
                                        saveDeviceList(firmwareList, type);
                                        ((MainActivity) getActivity()).cloudSaveVideoListFragment.refreshCloudList();
                                    }
                                }
                            }else{
                                // A null list, unlike an empty one, skips saving and only reloads
                                // the screen from the table.
                                refreshDeviceList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    DialogHelper.getInstance().showRequestError(getActivity());
                }
            }

            @Override
            public void onFailure(Throwable error, JSONObject errorResponse) {
                super.onFailure(error, errorResponse);
                try {
                    loadPb.setVisibility(View.GONE);
                    // This branch runs when the message mentions "timed out" or "hostname", or
                    // whenever the count has reached 3, whatever the error. A refused connection,
                    // for example, takes the count to 1, 2 and 3 through one-second retries; its
                    // fourth failure lands here and falls back.
                    if (error.getMessage() != null && (error.getMessage().contains("timed out") || error.getMessage().contains("hostname")) || loadFailCount == 3) {
                        // Timeouts and host lookup errors are retried with a 5-second timeout.
                        // loadFailCount goes 0, 1, 2, 3 over three retries. The fourth such
                        // failure, or any other, resets it and falls back to the locally stored
                        // devices, if there are any.
                        if (loadFailCount == 3) { // 加载3次，如果不成功就加载数据库里的
                            loadFailCount = 0;
                            if (deviceDao == null) {
                                deviceDao = new DeviceDao(getActivity());
                            }
                            // The fallback redraws only when the table holds devices; with an
                            // empty table the screen keeps its current state and loadPb stays
                            // hidden.
                            if (deviceDao.getAllDevices().size() > 0)
                                refreshDeviceList();
                        } else {
                            loadFailCount++;
                            httpApi.setTimeout(5 * 1000);
                            loadDevices();
                        }
                    } else {
                        // Any other failure (a server error, a refused connection, no message)
                        // waits one second, posted so the main thread is not blocked, and retries,
                        // counted like the retries above.
                        loadFailCount++;
                        // The posted runnable calls loadDevices, so the retry is a type 0 fetch
                        // even when the failed request was type 1.
                        new Handler().postDelayed(reloadDevices, 1000);
                    }
                    Log.d(logTag, "getMyDeviceList onFailure:" + error.getMessage());
                } catch (Exception e) {
                    // Reached, among other cases, when the screen's views are gone. It retries
                    // the same way as the branch above, at most three times in a row.
                    if (loadFailCount < 3) {
                        loadFailCount++;
                        new Handler().postDelayed(reloadDevices, 1000);
                    }
                }
            }
        });
    }

    /**
     * Sends the push choice for one device to the server with action 0; the alarm toggles pass 1
     * when notice was 0 and 0 otherwise. The reply's code is read but not acted on, and failures
     * are only logged, so the local state the caller has already flipped stays.
     */
    private void setPushNotice(int push, String uid) {
        HttpApi http = HttpApi.getInstance();
        NoticeBean noticeBean = new NoticeBean();
        noticeBean.setToken(getHelper().getConfig("TOKEN"));
        noticeBean.setDevice_uid(uid);
        noticeBean.setType(push);
        noticeBean.setAction(0);
        http.setNotice(getActivity(), noticeBean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                String res = response.toString();
                Log.d("dev..noticeSetting", "response=" + res);
                try {
                    JSONObject jObj = new JSONObject(res);
                    jObj.getInt("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Throwable error,
                                  JSONArray errorResponse) {
                super.onFailure(statusCode, error, errorResponse);
                Log.d("dev..noticeSetting", "onFailure=" + error.getMessage());
            }
        });
    }

    /**
     * A type 0 fetch, so saveDeviceList clears the table and adds every device anew once all pages
     * are in.
     */
    public void loadDevices() {
        fetchDeviceList(0);
    }

    // 加载失败后延时重新加载，不阻塞主线程
    private final Runnable reloadDevices = new Runnable() {
        @Override
        public void run() {
            loadDevices();
        }
    };

    //存储设备资料入库
    public void saveDeviceList(List<DeviceListJsonBean.DeviceList.Result.DData.FirmwareVer> firmwareList, int type){
        // The table is emptied only for type 0 and only when the DAO already existed; a newly
        // created DAO is used without clearing.
        if(deviceDao!=null){
            if(type==0)
                deviceDao.deleteAll();
        }else {
            deviceDao = new DeviceDao(getActivity());
        }
        try {
            // For both types, each device's country number is stored under COUNTRYCODE plus the
            // upper-cased UID, along with its push state. A non-numeric status or model_num
            // throws; the catch then skips the remaining devices and the firmware loop, but the
            // list is still redrawn.
            for (int i = 0; i < deviceList.size(); i++) {
                String uid = deviceList.get(i).getDevice_uid();
                Log.d("dev..parseMyUidList", "getMyDeviceList:uid=" + uid);
                String nickName = deviceList.get(i).getName();
                String viewPwd= deviceList.get(i).getCam_pwd();
                String location = deviceList.get(i).getLocation();
                String belong = deviceList.get(i).getBelong();
                int owner = deviceList.get(i).getOwner();
                String permssions = deviceList.get(i).getPermissions();
                String role_name = deviceList.get(i).getRole_name();
                int status = Integer.valueOf(deviceList.get(i).getStatus());
                int currentLocaltionISOCountryCode= StringUtils.getCurrentLocaltionISOCountryCodeNumber(location);

                int zoneId = deviceList.get(i).getZone_id();
                int familyId = deviceList.get(i).getFamily();
                int isAlexaStatus = deviceList.get(i).getAlexa_status();
                String iccid = deviceList.get(i).getIcc_id();
                int devFunc = deviceList.get(i).getDev_func();
                int our_sim = deviceList.get(i).getOur_sim();
                int pushState = deviceList.get(i).getNotice();
                int timeDiff = deviceList.get(i).getTime_diff();
                int enableDST = deviceList.get(i).getEnable_dst();
                boolean isImport = deviceList.get(i).isIsimport();

                PreferenceUtil.getInstance().putInt("COUNTRYCODE" + uid.toUpperCase(), currentLocaltionISOCountryCode);
                SharedPreferencesMaganger.setPushState(getActivity(), uid, pushState);
                // Type 1 changes only the name, password, location, zone and family of an existing
                // row; type 0 inserts a full row with fixed values in the remaining columns.
                if(type==1){
                    deviceDao.updateDevice(nickName, uid, viewPwd, location, zoneId, familyId);
                }else {
                    int modelNum = Integer.valueOf(deviceList.get(i).getModel_num());
                    deviceDao.addDevice(nickName, uid, belong, "admin", viewPwd, 2, 3, 19,
                            owner, permssions, role_name, status, zoneId, iccid, modelNum,familyId , devFunc, isImport,
                            0,0, isAlexaStatus, our_sim, pushState, timeDiff, enableDST);
                }
            }

            // Works on the registry as it stood before this save, because refreshDeviceList runs
            // after it, so devices new in this save are not checked in this pass. A null firmware
            // list throws and the catch skips this loop.
            for (int i = 0; i < firmwareList.size(); i++) {
                String typeId = firmwareList.get(i).getModel_num();
                String regver = firmwareList.get(i).getVersion();
                SharedPreferencesMaganger.setFwVer(getActivity(), typeId, regver);
                for (DeviceInfo2 d : DeviceRegistry.devices) {
                    int modelNum = Integer.valueOf(typeId);
                    if (d.info.modelNum == modelNum) {
                        String serverVersion[] = regver.split("\\.");
                        // Packed exactly as in checkAllFirmware, so checkFirmwareUpdate can
                        // compare lastFwVer directly with the stored number for each device.
                        d.info.lastFwVer = Integer.parseInt(serverVersion[1]) << 16 | Integer.parseInt(serverVersion[2]) << 8 | Integer.parseInt(serverVersion[3])  << 0;
                        checkFirmwareUpdate(d, regver);
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs even after a caught exception, so the list shows whatever reached the table.
        refreshDeviceList();
    }

    /**
     * Stops at the first stored device whose bind is 0, starts a family fetch and that device's
     * server registration, and returns true; other unbound devices are left for later calls. Any
     * exception, such as a null DAO, yields false.
     */
    private boolean hasUnboundDevice() {
        try {
            for (DeviceInfo2 d : deviceDao.getAllDevices()) {
                if (d.info.bind == 0) {
                    Log.d("dev..","UnboundDevice:"+d.uid);
                    fetchFamilyList();
                    addDeviceToServer(d.info);
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Makes the registry mirror the table in two passes. The first drops registry entries whose
     * UID has no row; the second adds rows not yet in memory and copies chosen fields onto entries
     * already there. Updating existing objects in place keeps the same instances that the
     * adapter's list and findDeviceByUid callers hold.
     */
    public void syncDeviceList() {
        Iterator<DeviceInfo2> iter = DeviceRegistry.devices.iterator();
        if(deviceDao == null){
            deviceDao = new DeviceDao(getActivity());
        }
        while (iter != null && iter.hasNext()) {
            if (iter == null)
                return;
            DeviceInfo2 device = iter.next();
            // One table lookup per registry entry; removing through the iterator lets the scan of
            // the same list go on.
            if (deviceDao.getDevice(device.uid) == null)
                iter.remove();
        }
        try{
            List<DeviceInfo2> list = deviceDao.getAllDevices();
            Log.d("dev..", "deviceList size="+list.size());
            for (DeviceInfo2 d : list) {
                // Every row's snapshot is decoded from external storage, but only newly added rows
                // keep it; existing entries keep their own snapshot, since the copy below leaves
                // it out.
                d.info.snapshot = loadSnapshot(d.info);
                d.setDevFunc(d.info.dev_func);
                if (!containsDeviceUid(d.uid)) {
                    DeviceRegistry.devices.add(d);
                    continue;
                }
                // Status, name, permissions, password, import flag, ICCID, zone, owner, belong,
                // noAI, SIM flag, time difference and DST are copied; other fields of the
                // in-memory entry, such as lastFwVer and devFunc, keep their values.
                DeviceInfo2 dInMemory = DeviceRegistry.findDevice(d.uid);
                dInMemory.info.status = d.info.status;
                dInMemory.info.nickName = d.info.nickName;
                dInMemory.info.permissions = d.info.permissions;
                dInMemory.info.viewPassword = d.info.viewPassword;
                dInMemory.info.isImport = d.info.isImport;
                dInMemory.info.iccid = d.info.iccid;
                dInMemory.info.zoneid = d.info.zoneid;
                dInMemory.info.owner = d.info.owner;

                dInMemory.info.belong = d.info.belong;
                dInMemory.info.noAI = d.info.noAI;
                dInMemory.info.viewPassword = d.info.viewPassword;
                dInMemory.info.ourSim = d.info.ourSim;
                dInMemory.info.timeDiff = d.info.timeDiff;
                dInMemory.info.enableDST = d.info.enableDST;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * While NOTIFYMANAGER is false the push prompt is shown; only on a start after it has been
     * answered does the auto-start prompt get its turn.
     */
    private void checkNotificationPermission() {
        Boolean isShow = Boolean.valueOf(PreferenceUtil.getInstance().getBoolean("NOTIFYMANAGER", false));
        if (!isShow) {
            UbiaApplication.ISCLIENTB = true;
            showPushPermissionDialog();
        } else {
            showAutoRunDialog();
        }
    }

    /**
     * Shown until AUTOMANAGER is set. Every answer sets it and shows the guide; the confirm answer
     * first opens the auto-start settings page.
     */
    private void showAutoRunDialog() {
        Boolean isShow = Boolean.valueOf(PreferenceUtil.getInstance().getBoolean("AUTOMANAGER", false));
        if (!isShow) {
            UbiaApplication.ISCLIENTB = true;
            DialogUtil.getInstance().showYesOrNoDialog(getActivity(), getString(R.string.automanager_tip_title), getString(R.string.automanager_tip), new DialogUtil.DialogCallback() {
                @Override
                public void commit() {
                    ActivityManager.isFinishMainActivity = false;
                    PreferenceUtil.getInstance().putBoolean("AUTOMANAGER", true);
                    IntentUtils intentUtils = new IntentUtils(getActivity());
                    intentUtils.jumpAutoRunPage();
                    showGuide();
                }

                @Override
                public void commit(String messageStr) {
                    PreferenceUtil.getInstance().putBoolean("AUTOMANAGER", true);
                    showGuide();
                }

                @Override
                public void cancel() {
                    PreferenceUtil.getInstance().putBoolean("AUTOMANAGER", true);
                    showGuide();
                }
            });
        }
    }

    /**
     * Every answer sets NOTIFYMANAGER. The confirm answer opens the permission page without the
     * guide, while the other two answers show the guide.
     */
    private void showPushPermissionDialog() {
        DialogUtil.getInstance().showNotificationDialog(getActivity(), getString(R.string.notify_tip_push), getPushTipForMobileType(), getString(R.string.cancel),new DialogUtil.DialogCallback() {
            @Override
            public void commit() {
                ActivityManager.isFinishMainActivity = false;
                PreferenceUtil.getInstance().putBoolean("NOTIFYMANAGER", true);
                IntentUtils intentUtils = new IntentUtils(getActivity());
                intentUtils.jumpPermissionPage();
            }

            @Override
            public void commit(String messageStr) {
                showGuide();
                PreferenceUtil.getInstance().putBoolean("NOTIFYMANAGER", true);
            }

            @Override
            public void cancel() {
                showGuide();
                PreferenceUtil.getInstance().putBoolean("NOTIFYMANAGER", true);
            }
        });
    }

    /**
     * Exact, case-sensitive matches on the reported mobile type pick a brand-specific hint; any
     * other value gets the default text.
     */
    private String getPushTipForMobileType(){
        if(MobileInfoUtils.getMobileType().equals("samsung")){
            return getString(R.string.notify_tip_push_samsung);
        }
        else if(MobileInfoUtils.getMobileType().equals("Xiaomi")){
            return getString(R.string.notify_tip_push_xiaomi);
        }
        else if(MobileInfoUtils.getMobileType().equals("huawei")){
            return getString(R.string.notify_tip_push_huawei);
        }
        else if(MobileInfoUtils.getMobileType().equals("vivo")){
            return getString(R.string.notify_tip_push_vivo);
        }
        else if(MobileInfoUtils.getMobileType().equals("oppo")){
            return getString(R.string.notify_tip_push_oppo);
        }
        else{
            return getString(R.string.notify_tip_push_default);
        }
    }

    /**
     * Once NOTIFYMANAGER is set, checks whether the system allows notifications for the app and
     * prompts again when it does not. Confirm opens the notification settings; the other answers
     * show the guide.
     */
    private void checkNotificationEnabled() {
        Boolean isShow = Boolean.valueOf(PreferenceUtil.getInstance().getBoolean("NOTIFYMANAGER", false));
        if (isShow) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getActivity());
            boolean isOpen = notificationManagerCompat.areNotificationsEnabled();
            if (!isOpen) {
                DialogUtil.getInstance().showNotificationDialog(getActivity(), "", getString(R.string.notify_tip), getString(R.string.notify_tip_no), new DialogUtil.DialogCallback() {
                    @Override
                    public void commit() {
                        ActivityManager.isFinishMainActivity = false;
                        MobileInfoUtils.jumpNotifications(getActivity());
                    }

                    @Override
                    public void commit(String messageStr) {
                        showGuide();
                    }

                    @Override
                    public void cancel() {
                        showGuide();
                    }
                });
            }
        }
    }

    /**
     * Reads LastSnapshot/<UID>/<UID>.jpg under external storage; returns null when storage is not
     * mounted, when the file is missing, or when it cannot be decoded.
     */
    public Bitmap loadSnapshot(DeviceInfo deviceInfo) {
        if (isExternalStorageMounted()) {
            File snapshot = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/LastSnapshot/"
                    + deviceInfo.UID + "/" + deviceInfo.UID + ".jpg");
            if (snapshot.exists()) {
                Log.i("images", "snapshot is not null");
                Log.i("images", "snapshot:" + snapshot.getAbsoluteFile());
                String uri = "" + snapshot.getAbsoluteFile();
                Log.i("images", "snapshot url:" + uri);
                Bitmap bitmap = decodeSnapshotFile(uri);
                Log.i("images", "lastbitmap====" + bitmap);
                return bitmap;
            }
        }
        return null;
    }

    public Bitmap decodeSnapshotFile(String snapshotUri) {
        try {
            // decodeStream returns null for data it cannot decode; a missing file is logged and
            // also gives null.
            return BitmapFactory.decodeStream(new FileInputStream(snapshotUri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Queries the family table on every call; the footer, the empty state and both add paths use
     * the answer to choose between adding a family and adding a device.
     */
    private boolean hasFamilyData() {
        LocalInfoDao dao = new LocalInfoDao(getActivity());
        return dao.queryAll().size() > 0;
    }

    /**
     * Registers a stored device under the configured user name with its name, location, password,
     * family id and the phone's timezone offset in seconds. Success starts a type 0 fetch, which
     * rebuilds the table from the server. Failure is ignored, so the device stays unbound for
     * hasUnboundDevice to find on a later resume.
     */
    private void addDeviceToServer(final DeviceInfo d) {
        apiClient.addDevice(getHelper().getConfig("USER_NAME"),
                d.UID,
                d.nickName,
                d.location,
                d.viewPassword,
                "" + UbiaUtil.getTimeZoneDiffSec(),
                "" + d.familyId,
                "0",
                "",
                d.iccid,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] binaryData) {
                        loadDevices();
                        Log.d("dev..", "addDeviceToServer response:" + new String(binaryData));
                        super.onSuccess(statusCode, headers, binaryData);
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error, String content) {
                    }
                });
    }

    //查询是否有分享邀请
    public void checkVerifyShareDevice(Context context) {

        // Asks the server for pending share invitations, using the token from a helper built on
        // the given context. On code 0 only the first invitation is handled: tab 3 is refreshed,
        // the badge flag is cleared and the invite dialog opens on the UI thread. An empty list
        // changes nothing; a null list or a malformed body throws and is caught.
        ShareJsonBean shareJsonBean = new ShareJsonBean();
        ShareJsonBean.VerifyShareDeviceList verifyShareDeviceListRequestBean = shareJsonBean.new VerifyShareDeviceList();
        ActivityHelper helper = new ActivityHelper(context);
        String token = helper.getConfig("TOKEN");
        verifyShareDeviceListRequestBean.setToken(token);
        httpApi.getVerifyShareDeviceList(getActivity(), verifyShareDeviceListRequestBean, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody);
                    JSONObject jsonObj = new JSONObject(str);
                    int code = jsonObj.optInt("code");
                    if (code == 0) {
                        Gson gson = new Gson();
                        ShareJsonBean.VerifyShareDeviceList.Result resp = gson.fromJson(str, ShareJsonBean.VerifyShareDeviceList.Result.class);
                        List<ShareJsonBean.VerifyShareDeviceList.Result.Data> list = resp.getData();
                        for (ShareJsonBean.VerifyShareDeviceList.Result.Data data : list) {
                            Log.d("dev..", "getVerifyShareDevice onSuccess:" + str);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity mainActivity = (MainActivity) getActivity();
                                    mainActivity.mTabBar.refreshTab(3);
                                    mainActivity.isShowBadge = false;
                                    showShareVerifyDialog(
                                            data.getFrom_user(),
                                            data.getName(),
                                            data.getUuid());
                                }
                            });
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Log.d("dev..", "getVerifyShareDevice onFailure:" + statusCode);
            }
        });
    }

    /**
     * Sends the answer for one invitation: the dialog's accept button passes 1 and its other
     * button passes 2. The stored badge flag for the current user is cleared first. A code 0 reply
     * with msg "success" reloads the devices; other messages are shown to the user, and transport
     * failures are ignored.
     */
    private void respondShareInvite(String uuid, int type) {
        SharedPreferencesMaganger.setBadge(getActivity(),new ActivityHelper(getActivity()).getConfig("USER_NAME"),false);
        ShareJsonBean shareJsonBean = new ShareJsonBean();
        ShareJsonBean.VerifyShare req = shareJsonBean.new VerifyShare();
        String token = getHelper().getConfig("TOKEN");
        req.setToken(token);
        req.setType(type);
        req.setUuid(uuid);
        httpApi.verifyShare(getActivity(), req, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Gson gson = new Gson();
                ShareJsonBean.VerifyShare.Result resp = gson.fromJson(response.toString(), ShareJsonBean.VerifyShare.Result.class);
                if (resp != null && resp.getCode() == 0) {
                    if (resp.getMsg().equals("success")) {
                        loadDevices();
                    } else {
                        getHelper().showMessage(resp.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

            }
        });
    }

    /**
     * Builds the invite prompt from the shared confirm layout. The title is setting_share_tip
     * filled with the sender and the device name, in that order; the three content lines are
     * hidden, and a touch outside does not close it. Either button closes the dialog before
     * sending the answer.
     */
    public void showShareVerifyDialog(String fromUser,String niceName, String uuid) {
        Log.d("dev..", "getVerifyShareDevice showVerifyShareDeviceDialog");
        String inviteTip = String.format(getString(R.string.setting_share_tip), fromUser, niceName);
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Transparent);
        LayoutInflater inflater = dialog.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_comfirm, null);
        dialog.setCanceledOnTouchOutside(false);
        TextView cancelTv = view.findViewById(R.id.comfirm_del_device_cancel);
        TextView comfirmTv = view.findViewById(R.id.comfirm_del_device_comfirm);
        comfirmTv.setText(R.string.setting_share_accept);
        TextView contentTv = view.findViewById(R.id.comfirm_del_device_content);
        contentTv.setVisibility(View.GONE);
        TextView titleTv = view.findViewById(R.id.edit_title);
        titleTv.setText(inviteTip);
        view.findViewById(R.id.comfirm_del_device_content).setVisibility(View.GONE);
        view.findViewById(R.id.comfirm_del_device_content2).setVisibility(View.GONE);
        view.findViewById(R.id.comfirm_del_device_content3).setVisibility(View.GONE);

        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                respondShareInvite(uuid, 2);
            }
        });

        comfirmTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                respondShareInvite(uuid, 1);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Does nothing once GUIDE_MAIN no longer needs a guide. The flag is set before any view is
     * built, so an exception later in the block still leaves it set and only shows a message. Six
     * steps point in turn at the home button, the right icon and MainActivity's four tab views,
     * and the overlay cannot be cancelled.
     */
    public void showGuide() {
        try{
            if (SharedPreferencesMaganger.isNeedGuile(getActivity(), "GUIDE_MAIN")) {
                SharedPreferencesMaganger.setGuilded(getActivity(), "GUIDE_MAIN");
                MainActivity mainActivity = (MainActivity) getActivity();
                View right_to_left = View.inflate(getActivity(), R.layout.guideview_left, null);
                View topRight = View.inflate(getActivity(), R.layout.guideview_top, null);
                View bottomRight = View.inflate(getActivity(), R.layout.guideview_top, null);
                View horizontalRight = View.inflate(getActivity(), R.layout.guideview_top, null);
                View bottom_to_top = View.inflate(getActivity(), R.layout.guideview_top, null);
                View top_to_bottom = View.inflate(getActivity(), R.layout.guideview_right, null);
                View leftBottom = View.inflate(getActivity(), R.layout.guideview_bottom, null);
                // 10 dp in pixels, used for the margins and padding of the first two steps.
                int margin = DialogUtil.dip2px(getActivity(), 10);
                int statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
                TextView tabCamerIcon = mainActivity.findViewById(R.id.tab_1);
                TextView tabCloudIcon = mainActivity.findViewById(R.id.tab_2);
                TextView tabCaptureIcon = mainActivity.findViewById(R.id.tab_3);
                TextView tabSetting = mainActivity.findViewById(R.id.tab_4);
                // The second step's top margin is the icon's height plus two margins minus the
                // status bar height. With a 96 px icon, a 30 px margin and a 72 px status bar that
                // is 96 + 60 - 72 = 84 px; its right margin is minus the icon's width.
                GuideBuilder.GuideBuilderStep builder= new GuideBuilder.GuideBuilderStep();
                //添加左侧引导View
                GuideComponent guideCom1 = new GuideComponent.GuideComponentBuilder()
                        .setTargetView(homeBtn)
                        .setShape(1)
                        .setTips(right_to_left,right_to_left.findViewById(R.id.textView), getString(R.string.guild_main_home_btn_tips))
                        .setAutoDismiss(true)
                        .setTipMargins(0, margin, 0, 0)
                        .setPadding(margin, margin, margin, margin)
                        .setGravity(4)
                        .build();

                //添加上层View
                GuideComponent guideCom2 = new GuideComponent.GuideComponentBuilder()
                        .setShape(1)
                        .setTargetView(rightIco)
                        .setTips(top_to_bottom,top_to_bottom.findViewById(R.id.textView), getString(R.string.guild_main_relay_btn_tips))
                        .setAutoDismiss(true)
                        .setTipMargins(0, rightIco.getHeight()+margin*2-statusBarHeight, -rightIco.getWidth(), 0)
                        .setPadding(margin, margin, margin, margin)
                        .setGravity(1)
                        .build();

                //添加上层View
                GuideComponent guideCom3 = new GuideComponent.GuideComponentBuilder()
                        .setShape(1)
                        .setTargetView(tabCamerIcon)
                        .setTips(topRight,topRight.findViewById(R.id.textView), getString(R.string.guild_main_tabbar_main_tips))
                        .setAutoDismiss(true)
                        .setTipMargins(0, 0, 0, 0)
                        .setPadding(0, 0, 0, 0)
                        .setGravity(3)
                        .build();

                //添加上层View
                GuideComponent guideCom4 = new GuideComponent.GuideComponentBuilder()
                        .setShape(1)
                        .setTargetView(tabCloudIcon)
                        .setTips(bottomRight, bottomRight.findViewById(R.id.textView), getString(R.string.guild_main_tabbar_cloud_tips))
                        .setAutoDismiss(true)
                        .setTipMargins(0, 0, 0, 0)
                        .setPadding(0, 0, 0, 0)
                        .setGravity(3)
                        .build();

                //添加上层View
                GuideComponent guideCom5 = new GuideComponent.GuideComponentBuilder()
                        .setShape(1)
                        .setTargetView(tabCaptureIcon)
                        .setTips(horizontalRight, horizontalRight.findViewById(R.id.textView),  getString(R.string.guild_main_tabbar_photo_tips))
                        .setAutoDismiss(true)
                        .setTipMargins(0, 0, 0, 0)
                        .setPadding(0, 0, 0, 0)
                        .setGravity(3)
                        .build();

                //添加上层View
                GuideComponent guideCom6 = new GuideComponent.GuideComponentBuilder()
                        .setShape(1)
                        .setTargetView(tabSetting)
                        .setTips(bottom_to_top, bottom_to_top.findViewById(R.id.textView),  getString(R.string.guild_main_tbaber_my_tips))
                        .setAutoDismiss(true)
                        .setTipMargins(0, 0, 0, 0)
                        .setPadding(0, 0, 0, 0)
                        .setGravity(3)
                        .build();

                builder.addComponent(guideCom1);
                builder.addComponent(guideCom2);
                builder.addComponent(guideCom3);
                builder.addComponent(guideCom4);
                builder.addComponent(guideCom5);
                builder.addComponent(guideCom6);
                builder.setCancelable(false);
                // Uses MainActivity's fragment manager; if the host is not a MainActivity, the
                // cast above throws and the catch reports it.
                builder.build().show(mainActivity.getSupportFragmentManager(),"hit");
            }
        }catch (Exception e){
            getHelper().showMessage("showGuide:"+e.getMessage());
        }
    }

    /**
     * Called through EventDispatcher once refreshDeviceList has registered this fragment; each
     * event starts a type 0 fetch.
     */
    @Override
    public void onEvent() {
        loadDevices();
    }

    /**
     * Holds one row's child views so that a recycled row skips its findViewById lookups.
     */
    public  final class ItemViewHolder {
        public TextView primaryText;
        public RecycleImageView thumbnail;
        public ImageView playButton;
        public ProgressBar loadingBar;
        public TextView cameraStateText;
        public TextView onlineStateText;
        public ImageButton settingsButton;
        public ImageView alarmButton;
        public RelativeLayout alarmLayout;
    }

    /**
     * Draws the list it is given; the count and rows come from that list. getItem reads
     * DeviceRegistry.devices directly, which is the same list when setupView builds the adapter.
     */
    private class CameraListAdapter extends BaseAdapter {

        private ImageLoader imageLoader;
        private List<DeviceInfo2> devices;
        private LayoutInflater inflater;

        public CameraListAdapter(Context context, List<DeviceInfo2> devices) {
            this.inflater = LayoutInflater.from(context);
            this.devices = devices;

            // Both ImageLoader caches are wiped whenever an adapter is made, so file-based
            // thumbnails are read fresh instead of from an older cached copy.
            imageLoader = ImageLoader.getInstance();
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return DeviceRegistry.devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_camera_list, null);
                holder = new ItemViewHolder();
                holder.settingsButton = convertView.findViewById(R.id.list_settings_btn);
                holder.alarmButton = convertView.findViewById(R.id.list_alarm_btn);
                holder.alarmLayout = convertView.findViewById(R.id.list_alarm_rl);
                holder.primaryText = convertView.findViewById(R.id.cameraListItemPrimary);
                holder.onlineStateText = convertView.findViewById(R.id.online_state_tv);
                holder.thumbnail = convertView.findViewById(R.id.cameraListItemThumbnail);
                holder.playButton = convertView.findViewById(R.id.myplayButton);
                holder.loadingBar = convertView.findViewById(R.id.progress_bar);
                holder.cameraStateText = convertView.findViewById(R.id.camera_state_tv);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            final DeviceInfo2 device = this.devices.get(position);
            final DeviceInfo deviceInfo = device.info;
            if (deviceInfo != null) {
                // Listeners are set again on every bind; otherwise a recycled row would keep the
                // ones for the device it showed before.
                holder.settingsButton.setTag(Integer.valueOf(position));
                holder.settingsButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ActivityManager.isFinishMainActivity = false;
                        Intent intent = new Intent();
                        intent.putExtra("dev_uid", device.uid);
                        intent.setClass(getActivity(), OfflineSettingActivity.class);
                        startActivityForResult(intent, 1);
                    }
                });

                holder.alarmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles only when the device's permissions include receiving messages:
                        // notice flips between 0 and 1, and the server, the stored push state and
                        // the icon follow. The row's alarm layout below has the same handler, so
                        // tapping either does the same.
                        if (PermissionUtil.isPermission(deviceInfo, PermissionUtil.permission_recvmsg)) {
                            if (deviceInfo.notice == 0) {
                                setPushNotice(1, device.uid);
                                SharedPreferencesMaganger.setPushState(getActivity(), deviceInfo.UID,1);
                                holder.alarmButton.setBackgroundResource(R.mipmap.p11_list_msg);
                                deviceInfo.notice = 1;
                            } else {
                                setPushNotice(0, device.uid);
                                holder.alarmButton.setBackgroundResource(R.mipmap.p11_list_msg_close);
                                SharedPreferencesMaganger.setPushState(getActivity(), deviceInfo.UID,0);
                                deviceInfo.notice = 0;
                            }
                            notifyDataSetChanged();
                        }
                    }
                });

                holder.alarmLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PermissionUtil.isPermission(deviceInfo, PermissionUtil.permission_recvmsg)) {
                            if (deviceInfo.notice == 0) {
                                setPushNotice(1, device.uid);
                                SharedPreferencesMaganger.setPushState(getActivity(), deviceInfo.UID,1);
                                holder.alarmButton.setBackgroundResource(R.mipmap.p11_list_msg);
                                deviceInfo.notice = 1;
                            } else {
                                setPushNotice(0, device.uid);
                                holder.alarmButton.setBackgroundResource(R.mipmap.p11_list_msg_close);
                                SharedPreferencesMaganger.setPushState(getActivity(), deviceInfo.UID,0);
                                deviceInfo.notice = 0;
                            }
                            notifyDataSetChanged();
                        }
                    }
                });

                // The icon follows the stored push state, not deviceInfo.notice; without the
                // message permission it shows the closed icon at 30% opacity.
                if (PermissionUtil.isPermission(deviceInfo, PermissionUtil.permission_recvmsg)){
                    holder.alarmButton.setAlpha(1f);
                    int pushFlag = SharedPreferencesMaganger.getPushState(getActivity(), deviceInfo.UID);
                    if(pushFlag == 0){
                        holder.alarmButton.setBackgroundResource(R.mipmap.p11_list_msg_close);
                    }else{
                        holder.alarmButton.setBackgroundResource(R.mipmap.p11_list_msg);
                    }
                }else{
                    holder.alarmButton.setBackgroundResource(R.mipmap.p11_list_msg_close);
                    holder.alarmButton.setAlpha(0.3f);
                }

                holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                // A snapshot stored in the table is used first; otherwise ImageLoader loads the
                // jpg from the LastSnapshot folder named by the device's UUID.
                byte[] byteArrayData = deviceDao.getSnapshot(device.uid);
                if (byteArrayData != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray( byteArrayData, 0, byteArrayData.length );
                    holder.thumbnail.setImageBitmap(bitmap);
                } else {
                    String imgUri = "file://"+Environment.getExternalStorageDirectory().getAbsolutePath() + "/LastSnapshot/"+deviceInfo.UUID+"/"+deviceInfo.UUID+".jpg";
                    imageLoader.displayImage(imgUri, holder.thumbnail);
                }

                holder.primaryText.setText(deviceInfo.nickName);
                holder.cameraStateText.setVisibility(View.GONE);
                // Status 1 and 2 count as online; any other value, including 0, shows offline.
                if (deviceInfo.status == 1 || deviceInfo.status == 2) {
                    holder.onlineStateText.setBackgroundResource(R.drawable.online_text_background);
                    holder.onlineStateText.setText(R.string.status_online);
                    holder.onlineStateText.setVisibility(View.VISIBLE);
                } else {
                    holder.onlineStateText.setBackgroundResource(R.drawable.offline_text_background);
                    holder.onlineStateText.setText(R.string.status_offline);
                    holder.onlineStateText.setVisibility(View.VISIBLE);
                }
                return convertView;
            }

            return null;
        }
    }

    //语言代码
    public static boolean isChineseLocale() {
        // True only for zh-CN and zh-TW; Chinese with any other country gives plain "zh" and so
        // false.
        String lang = getLocaleLanguageTag();
        if (lang != null && (lang.trim().equals("zh-CN") || lang.trim().equals("zh-TW"))) {
            return true;
        }

        return false;
    }

    /**
     * Builds a region tag only for Chinese and Portuguese: zh with cn or tw, and pt with br or pt.
     * Any other locale returns the bare language, so en_US gives "en" and pt_AO gives "pt".
     */
    private static String getLocaleLanguageTag() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry().toLowerCase();
        if ("zh".equals(language)) {
            if ("cn".equals(country))
                language = "zh-CN";
            else if ("tw".equals(country)) {
                language = "zh-TW";
            }
        } else if ("pt".equals(language)) {
            if ("br".equals(country)) {
                language = "pt-BR";
            } else if ("pt".equals(country)) {
                language = "pt-PT";
            }
        }

        return language;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked. Any successful result
        // resets the cloud list to all devices.
        if(resultCode == Activity.RESULT_OK){
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.cloudSaveVideoListFragment.updateTitle(getString(R.string.cloud_all));
            mainActivity.cloudSaveVideoListFragment.deviceUid = null;
            mainActivity.cloudSaveVideoListFragment.refreshCloudList();
        }
    }
}
