/*
 * Sets up process-wide state at startup: preference and notification-tag managers, native
 * libraries, the image loader, push registration and the P4P client. onCreate runs these in order,
 * after attachBaseContext has installed multidex. The push helpers store tokens in
 * SharedPreferencesMaganger, where initUBIE, getDeviceToken and updatePushToken read them back.
 * Many public static fields serve as global switches and shared state for the rest of the app. The
 * static context field is set in onCreate, and the static helpers need it set before they run.
 * Token fetches retry under per-channel counters, and failures are reported to the server through
 * pushChannelReg.
 */
package cn.sylato;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import cn.sylato.bean.EventResult;
import cn.sylato.bean.FileInfo;
import cn.sylato.bean.json.OamPushRegBean;
import cn.sylato.bean.json.PushChannelBean;
import cn.sylato.manager.NotificationTagManager;
import cn.sylato.push.oppo.OPushAdapter;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.MD5Util;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.UbiaUtil;

import com.api.HttpApi;
import com.base.app.core.ApplicationInitializer;
import com.cysatec.DeviceInfo2;
import com.cysatec.registry.DeviceRegistry;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.keeplife.FrontService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sylato.IOTC.EventNotify;
import com.sylato.IOTC.LoadLibConfig;
import com.sylato.p4p.UBICAPIs;
import com.sylato.util.AntsImageDownloader;
import com.sylato.util.MobileInfoUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.Header;

public class UbiaApplication extends Application {
    public static final String TAG = "cn.sylato.soliomplus";
    /**
     * Assigned in onCreate and returned by getInstance, so it is null until the application object
     * has been created.
     */
    private static UbiaApplication instance;
    //设置开关
    public static Boolean DEBUG = true;
    public static Boolean ISWEB = false;
    public static Boolean ISCLIENTB = false;//是否使用B2B2C 云存储


    public static boolean isHttps=true;


    public static Boolean SHOWLASTSNAPSHOT = false;
    public static Boolean DEFAULT_NO_PUTMODE = false;
    public static Boolean BUILD_CHECK_PWD = true;
    public static Boolean BUILD_FOR_WIFICAM = false;//使用于独立的WIFI设备
    //判断是否支持语音(暂不检查是否支持语音功能)
    public static Boolean BUILD_CHECK_PLAYVOICE = false;
    public static boolean add_mycamera = false;

    // 极光推送
    public static final String APP_ID="";
    public static final String APP_KEY="";
    public static Boolean OPENJPUSH_PUSH = true;
    public static Boolean OPENXIAOMI_PUSH = true;

    /**
     * Application context assigned in onCreate. Every static helper below passes it to the push
     * SDKs or to preferences, so those helpers must not run before onCreate.
     */
    public static Context context;
    public static boolean isSetupDevice = false;
    public static boolean isInitUbie = false;

    public static String currentDeviceLive = "";
    /**
     * Shares its name with the static method updatePushToken(). In this file, token changes are
     * recorded through SharedPreferencesMaganger.setUpdatePushToken, not through this field.
     */
    public static boolean updatePushToken = false;//是否更新过Token


    public static Boolean fromReceiver = false;
    public static int DefaultReceiverType = 2;
    public static String myCountryCode = "--";
    public static Boolean registerPushScuess = false;//注册信令是否成功 true成功

    /**
     * onTrimMemory sets this back to true on every call, whatever the trim level.
     */
    public static boolean isBackgroundRun = true;//是否已切换到后台，默认后台运行,进入前台可修改成false

    public static boolean isHiCamPlayer = true;//是否播放直播Player，为true调用时需要按照p4p设备调用

    public static boolean isSupportHiLinkConfig = false;//是否支持华为一碰连配置
    public static boolean isSupportSonicConfig = true;//是否支持声波配置

    public static boolean isSupportPad = false;//是否支持平板设备配置

    public static boolean isInitOPPOPush = false;//是否注册了推送

    public static boolean isGetDeviceList = false;//是否获取设备列表成功
    public static boolean isGetCloudList = false;

    public static List<FileInfo> CloudFileList;
    public static List<EventResult> EventList;

    //----B2B2C
    public static final String endpoint = "http://oss-cn-shenzhen.aliyuncs.com";//shenzheng
    public static final String endpoint_eu = "http://oss-eu-central-1.aliyuncs.com";
    public static final String endpoint_as = "http://oss-ap-southeast-1.aliyuncs.com";
    public static final String endpoint_us = "http://oss-us-west-1.aliyuncs.com";

    //是否使用测试服务器
    public static boolean isUseTestServer = false;

    // FCM
    public static int initGPushCount = 3;
    public static int initHwPushCount = 3;
    public static Map<String,Integer> randomIDMap = new HashMap<>();
    public static boolean isMTool = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 在 onCreate 之前装入其余 dex，onCreate 用到的类才找得到
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceUtil.getInstance().init(getApplicationContext());
        NotificationTagManager.getInstance().init(getApplicationContext());
        // Set before initPush and InitV3 below, because the static push helpers they reach read
        // this field.
        context = getApplicationContext();
        LoadLibConfig.getInstance();//加载dll库
        instance = this;
        isMTool = getPackageName().equals(
                "");
        ApplicationInitializer.init(this);
        initImageLoader(getApplicationContext());
        initPush();
        InitV3();

        // The keep-alive foreground service starts only when the stored preference allows it.
        // onTrimMemory repeats the same check.
        if (SharedPreferencesMaganger.isKeepLive(this))
            FrontService.startFrontService(this);
    }

    /**
     * Channels are created first so that notifications posted through them have a channel on API
     * 26 and above. Providers are chosen by time zone: when the short display name of the default
     * zone contains "+08:00" and the Heytap SDK reports push support, OPPO and Xiaomi are
     * registered. In every other case Huawei, Xiaomi and FCM are registered.
     */
    public void initPush(){
        createNotificationChannel();
        // Runs before the branch below, which calls isOppo and therefore
        // HeytapPushManager.isSupportPush.
        HeytapPushManager.init(this,false);
        if (TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT).contains("+08:00")) {
            if (isOppo()){
                initOppoPush();
                initXiaomiPush();
            }else {
                initHwPush();
                initXiaomiPush();
                initFcm();
            }
        }else {
            initHwPush();
            initXiaomiPush();
            initFcm();
        }
        Log.e("guo..UbiaApplication",getString(R.string.app_name)+".getMobileType:"+ MobileInfoUtils.getMobileType());
    }

    /**
     * Finds the running process whose pid matches this one and compares its name with the package
     * name. A pid missing from the list gives false.
     */
    public boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return context.getApplicationInfo().packageName.equals(appProcess.processName);
            }
        }
        return false;
    }

    /**
     * Spends one unit of the Huawei budget and then fetches on a new thread, because
     * HmsInstanceId.getToken blocks. A fetch happens only when no Huawei token is stored yet. An
     * empty token is reported as a failure on channel 5 and retried. An ApiException is retried
     * without a report. Each retry starts another thread, and the counter is what ends the chain.
     */
    public static void initHwPush() {
        if (initHwPushCount > 0) {
            initHwPushCount--;
        } else {
            return;
        }

        if (isHuaWei()) {
            new Thread() {
                public void run() {
                    try {
                        HmsMessaging.getInstance(context).setAutoInitEnabled(true);
                        if (SharedPreferencesMaganger.getHwDeviceToken(context) == null) {
                            String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                            String token = HmsInstanceId.getInstance(context).getToken(appId, "");
                            if (!TextUtils.isEmpty(token)) {
                                initHwPushCount = 3;
                                // The null check above only lets a missing stored token through.
                                // Unless another thread has written one meanwhile, this comparison
                                // differs, so the server-update flag is set.
                                if (!token.equals(SharedPreferencesMaganger.getHwDeviceToken(context))) {
                                    Log.d("","Receiver huawei Token");
                                    SharedPreferencesMaganger.setUpdatePushToken(context,true);
                                }
                                SharedPreferencesMaganger.setHwDeviceToken(context, token);
                            } else {
                                pushChannelReg(2, 5);//获取华为推送Token失败
                                initHwPush();
                            }
                        }
                    } catch (ApiException e) {
                        initHwPush();
                        Log.d("","get token failed, " + e);
                    }
                }
            }.start();
        }
    }

    public static boolean isHuaWei() {
        return MobileInfoUtils.getMobileType().toUpperCase().equals("");
    }

    public static boolean isOppo() {
        // OPPO support is decided by the Heytap SDK's own check, not by the manufacturer string
        // used elsewhere.
        return HeytapPushManager.isSupportPush();
    }

    /**
     * Spends one unit of the FCM budget per call. The token arrives asynchronously in the
     * listener. On failure the listener retries first, then reports channel 1 only when
     * UbiaUtil.isCN is false. On success it stores the token, flags an update if the token differs
     * from the stored one, and restores the budget to 3.
     */
    public void initFcm() {
        if (initGPushCount > 0) {
            initGPushCount--;
        } else {
            return;
        }
        // Called again on every retry, since each retry re-enters initFcm from the top.
        FirebaseApp.initializeApp(this);
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.v("", "initFcm - token.fail");
                            initFcm();
                            if (!UbiaUtil.isCN(context)) {
                                pushChannelReg(2, 1);//获取国际版本推送Token失败
                            }
                            return;
                        }

                        String token = task.getResult().getToken();
                        // The same preference key can already hold the fallback token built by
                        // getDeviceToken. A real FCM token replaces it here and raises the update
                        // flag.
                        if (!token.equals(SharedPreferencesMaganger.getDeviceToken(context))) {
                            SharedPreferencesMaganger.setUpdatePushToken(context,true);
                        }
                        SharedPreferencesMaganger.setDeviceToken(context, token);
                        Log.v("", "initFcm - token.");
                        initGPushCount = 3;
                    }
                });
    }

    // 初始化OPPO推送sdk
    public static void initOppoPush() {
        // Set before register returns. It records that registration was requested, not that it
        // succeeded; the outcome arrives through OPushAdapter.
        isInitOPPOPush = true;
        String mAppKey = "";
        String mAppSecret = "";

        HeytapPushManager.register(context, mAppKey, mAppSecret, new OPushAdapter());
    }


    /**
     * Creates two channels with ids "1" and "high_system", both at default importance. Below API
     * 26 nothing is created. Creating a channel whose id already exists updates its name and
     * description without duplicating it, so running this on every start is harmless.
     */
    private void createNotificationChannel() {
        // 在API>=26的时候才可以创建NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 重要性
            int importance_push = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("1",
                    "Push", importance_push);
            notificationChannel.setDescription("Push");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);

            int importance_system = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel_high = new NotificationChannel("high_system",
                    "SystemNotification", importance_system);
            notificationChannel_high.setDescription("SystemNotification");

            notificationManager.createNotificationChannel(notificationChannel_high);
        }
    }

    public static void initXiaomiPush() {
        MiPushClient.registerPush(context,
                "", "");
    }

    public static UbiaApplication getInstance() {
        return instance;
    }

    /**
     * Reads the stored token, or derives one through getDeviceToken. The native event notifier is
     * then initialized at most once, guarded by isInitUbie. When no token can be had, because no
     * user name is saved, the flag stays false and a later call can try again.
     */
    public static void initUBIE() {
        Log.e("UBIE", "initUBIE="+isInitUbie);

        String deviceToken = SharedPreferencesMaganger.getDeviceToken(context);
        if (deviceToken == null) {
            deviceToken = getDeviceToken();
        }

        if (!isInitUbie && deviceToken != null) {
            isInitUbie = true;
            Log.e("UBIE", "getDeviceID()");
            EventNotify.UBIE_Initialize(0, 20003, deviceToken);
            // The callback is registered only after UBIE_Initialize has run, and only on the first
            // successful pass.
            EventNotify.UBIE_SetCallBack(new EventNotify());
        }
    }

    /**
     * Returns the stored token when present. Otherwise it builds one from the MD5 of the saved
     * last user name followed by the MD5 of a fixed string. It stores the result so later calls
     * return it unchanged. It returns null when no user name has been saved.
     */
    public static String getDeviceToken() {
        String deviceToken = SharedPreferencesMaganger.getDeviceToken(context);
        if (deviceToken != null) {
            return deviceToken;
        } else {
            if (new ActivityHelper(context).getConfig("LAST_USER_NAME") != null) {
                deviceToken = MD5Util.string2MD5(new ActivityHelper(context).getConfig("LAST_USER_NAME")) +
                        MD5Util.string2MD5("soliomplus");
                SharedPreferencesMaganger.setDeviceToken(context, deviceToken);
                return deviceToken;
            } else {
                return null;
            }
        }
    }

    /**
     * Builds a registration report with app id 4, the local version name, the last user name, the
     * channel, the result, manufacturer and model, and an empty error message. Every caller in
     * this file passes result 2. The response is only logged, and a failed request is not retried.
     */
    public static void pushChannelReg(int result, int channel) {//result 1-成功 2--失败 channel 1-Google, 2-Huawei, 3-Oppo, 4-Xiaomi, 5-Hms
        ActivityHelper helper = new ActivityHelper(context);
        OamPushRegBean bean = new OamPushRegBean();
        bean.setApp_id(4);
        bean.setApp_version(UbiaUtil.getLocalVersionName(context));
        bean.setAccount(helper.getConfig("LAST_USER_NAME"));
        bean.setChannel_id(channel);
        bean.setResult(result);
        bean.setMobile_info(Build.MANUFACTURER + " - " + Build.MODEL);
        bean.setErr_msg("");
        HttpApi.getInstance().pushChannelReg(context, bean, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                Log.d("","pushChannelReg response:" + new String(responseBytes));
                super.onSuccess(statusCode, headers, responseBytes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBytes, throwable);
            }
        });
    }

    /**
     * Sends every token this class tracks in one request: the FCM or fallback device token, the
     * Huawei token, two registration ids read by their preference keys, device type 1, the session
     * value stored under "TOKEN", and the brand. A channel that never registered contributes
     * whatever its getter returns for a missing value.
     */
    public static void updatePushToken(){
        PushChannelBean bean = new PushChannelBean();
        bean.setDevice_token(SharedPreferencesMaganger.getDeviceToken(context));
        bean.setHw_token(SharedPreferencesMaganger.getHwDeviceToken(context));
        bean.setRegid_jg(SharedPreferencesMaganger.getPushRegid(context,"PUSH_REGID_JI"));
        bean.setRegid_xm(SharedPreferencesMaganger.getPushRegid(context,"PUSH_REGID_XIAOMI"));
        bean.setDevice_type(1);
        bean.setToken(new ActivityHelper(context).getConfig("TOKEN"));
        bean.setBrand(MobileInfoUtils.getMobileType());

        HttpApi.getInstance().updatePushToken(context, bean, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                Log.d("","updatePushToken response:" + new String(responseBytes));
                super.onSuccess(statusCode, headers, responseBytes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                // A failed request can arrive without a Throwable, so the message is logged only
                // when one exists.
                if (throwable != null){
                    Log.d("","updatePushToken response:" + throwable.getMessage());
                }
                super.onFailure(statusCode, headers, responseBytes, throwable);
            }
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            if (SharedPreferencesMaganger.isKeepLive(this))
                FrontService.startFrontService(this);
            // Matches only the exact TRIM_MEMORY_UI_HIDDEN level; other levels, such as
            // TRIM_MEMORY_BACKGROUND, leave connections open. Any exception thrown by a disconnect
            // ends the loop early but is caught, so isBackgroundRun is still set.
            if (level == TRIM_MEMORY_UI_HIDDEN) {
                for (DeviceInfo2 device : DeviceRegistry.devices) {
                    Log.d(TAG,"onTrimMemory:device=" + device.info.UID);
                    device.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isBackgroundRun = true;
    }


    /**
     * The memory cache defaults to 3 MB. On API 5 and above it becomes one eighth of the memory
     * class in megabytes, using integer division. For example, a memory class of 192 gives 192 / 8
     * = 24, so the cache is 24 × 1024 × 1024 bytes.
     */
    public void initImageLoader(Context context) {
        int memoryCacheSize = 3 * 1024 * 1024;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            ActivityManager am = ((ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE));
            int limit = am.getMemoryClass();
            memoryCacheSize = 1024 * 1024 * (limit / 8);
        }
        // Created on the calling thread, the main thread when called from onCreate, so display
        // work posted through the options runs there.
        Handler handler = new Handler();
        // Per-request defaults turn off memory and disk caching even though the configuration
        // sizes a memory cache. They show the camera thumbnail while loading and subsample by
        // powers of two to limit bitmap size.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.camera_thumbnail)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .handler(handler)
                .build();

        // Three loader threads with LIFO ordering, so the most recently requested image starts
        // first, as when a list scrolls past older rows.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .memoryCacheSize(memoryCacheSize)
                .denyCacheImageMultipleSizesInMemory()
                .imageDownloader(new AntsImageDownloader(context))
                .defaultDisplayImageOptions(options)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(configuration);
    }

    /**
     * 初始化P4P协议
     */
    public void InitV3() {
        // The P4P library is initialized on a background thread so onCreate does not wait for it.
        // The callback is set only if init does not throw. Any exception is swallowed, which
        // leaves the client without a callback and logs nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UBICAPIs.p4p_mgmt_init(16, (short) 0, "NULL", 0, null);
                    UBICAPIs.p4p_client_set_callback(new UBICAPIs());
                } catch (Exception e) {
                }
            }
        }).start();
    }

}
