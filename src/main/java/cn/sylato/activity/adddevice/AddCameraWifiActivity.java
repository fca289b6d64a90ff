/*
 * Collects the Wi-Fi name and password a new camera should join. It then asks the server for a
 * temporary add-device token and opens either the QR-share screen or the sonic/search screen. Each
 * onResume checks location permission; once it is granted, the SSID is filled from the current
 * connection and any password cached for that SSID is restored. The button listener checks
 * connectivity and input before getTempToken is called. getTempToken and retryGetToken share the
 * reTryCount field, which limits repeated token requests. The family info and device name from the
 * starting intent are forwarded to the next screen.
 */
package cn.sylato.activity.adddevice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.DeviceAddBean;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.WifiAdmin;
import cn.sylato.widget.DialogUtil;
import cn.sylato.widget.EditTextDrawable;
import cn.sylato.widget.EditTextDrawable.DrawableListener;

import com.api.HttpApi;
import com.cysatec.activity.AddCarmeraSearchActivity;
import com.cysatec.dialog.DialogHelper;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.lang.reflect.Method;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Wi-Fi setup screen; its views are injected by AddCameraWifiActivity_ViewBinding.
 */
@SuppressLint("ShowToast")
public class AddCameraWifiActivity extends BaseActivity
{
    @BindView(R.id.btnQr)
    public Button btnQr;
    @BindView(R.id.btnSonic)
    public TextView btnSonic;

    private WifiAdmin wifiAdmin;
    private String mUserSelectedWifiSsid;
    @BindView(R.id.edtSSID)
    public EditText edtSSID;
    @BindView(R.id.edtKey)
    public EditTextDrawable edtKEY;
    private LocalInfo localInfo;
    private String devName;
    private PreferenceUtil mPreferenceUtil;

    @BindView(R.id.more_btn)
    public TextView moreBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.p23);
        super.onCreate(savedInstanceState);
        // Both extras are optional here; they are only forwarded when non-null in the token
        // success path.
        localInfo = (LocalInfo)getIntent().getSerializableExtra("local");
        devName = getIntent().getStringExtra("devName");
        mPreferenceUtil = PreferenceUtil.getInstance();
        mPreferenceUtil.init(this);
        // Sets an application-wide flag that a device setup is in progress.
        UbiaApplication.isSetupDevice = true;
        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the failure/help screen without is4G, so it shows its Wi-Fi variant.
                Intent intent=new Intent(AddCameraWifiActivity.this,AddCameraSearchFailActivity.class);
                startActivity(intent);

            }
        });
        setTitle(getString(R.string.add_wifi));
        showpsdOn = getResources().getDrawable(R.mipmap.com_password_show);
        showpsdOff = getResources().getDrawable(R.mipmap.com_password_hidden);
        // setCompoundDrawables draws nothing unless bounds are set, so both icons get their
        // intrinsic size here.
        showpsdOn.setBounds(0, 0, showpsdOn.getIntrinsicWidth(), showpsdOn.getIntrinsicHeight());
        showpsdOff.setBounds(0, 0, showpsdOff.getIntrinsicWidth(), showpsdOff.getIntrinsicHeight());
        edtKEY.setDrawableListener(drawableListener);

        // Both buttons share one listener, which picks the flow by view id after the common
        // checks.
        btnSonic.setOnClickListener(btnOKOnClickListener);
        btnQr.setOnClickListener(btnOKOnClickListener);

    }


    @Override
    public void onResume() {
        // Runs on every resume, so the SSID is filled again after returning from Wi-Fi settings or
        // the permission prompt.
        checkPermission();

        super.onResume();
    }
    @Override
    public void onPause(){
        // Stops the sound prompt started in fillSsid when the screen leaves the foreground.
        SoundPoolUtil.getInstance().stop();
        super.onPause();
    }
    private OnClickListener btnOKOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Continues if Wi-Fi is connected or this phone's hotspot is on; only when both are
            // off does the disconnect dialog stop the flow.
            if (!isWiFiActive(AddCameraWifiActivity.this)) {
                if (!isWifiApEnabled()) {
                    DialogUtil.getInstance().showAdvancedTextTipDialog(AddCameraWifiActivity.this, getString(R.string.add_wifi_disconnect), getString(R.string.ok), null, getResources().getColor(R.color.text_color_light), Gravity.CENTER);
                    return;
                }

            }


            String psd = edtKEY.getText().toString();
            String sSid = edtSSID.getText().toString();
            // Checks run in order, and the first failure shows its message and returns.
            if (sSid.equals("")) {
                DialogUtil.getInstance().showTextTipDialog(AddCameraWifiActivity.this, getString(R.string.add_sonic_getssid_fail), getString(R.string.ok), null);
                return;

            } else if (psd.length() < 8 && psd.length() != 5 && !psd.equals("")) {
                DialogUtil.getInstance().showTextTipDialog(AddCameraWifiActivity.this, getString(R.string.add_sonic_wifi_password_tip), getString(R.string.finish), null);
                return;
            } else if (psd.length() + sSid.getBytes().length > 50) {
                getHelper().showMessage(R.string.add_sonic_ssid_key_tip);
                return;
            }
            // An SSID containing "_5G" in any case shows the 5 GHz tip, offers Wi-Fi settings, and
            // does not request a token.
            if (edtSSID.getText().toString().toUpperCase().contains("_5G")) {
                DialogHelper.getInstance().showTipDialog(AddCameraWifiActivity.this, null, getString(R.string.notify_tip_yes), getString(R.string.add_sonic_config_5g_tip), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.getInstance().dismiss();
                        Intent ittwifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(ittwifi);
                    }
                }, null);
                return;
            }


            // Type 1 leads to the sonic/search screen and type 0 to the QR screen; see onSuccess.
            switch (v.getId()) {
                case R.id.btnSonic:
                    getTempToken(sSid, psd,1);
                    break;
                case R.id.btnQr:
                    getTempToken(sSid, psd,0);
                    break;
            }
        }
    };
    /**
     * Each failed request decrements this shared counter. Starting at 3, a run of three failures
     * goes 3→2→1→0; at 0 the counter is reset to 3 and an error is shown, so at most three
     * requests are sent in a row.
     */
    int reTryCount=3;
    /**
     * Builds the add-token request from the family id, the stored login token, the device name,
     * the time-zone offset in seconds, and a 1/0 daylight-saving flag.
     */
    private void getTempToken(final String sSid, final String psd,final int type) {
        String token = getHelper().getConfig("TOKEN");
        HttpApi api = HttpApi.getInstance();
        DeviceAddBean.AddToken bean = new DeviceAddBean().new AddToken();
        bean.setFamily_id(localInfo.getId());
        bean.setToken(token);
        bean.setName(devName);
        bean.setTime_diff(UbiaUtil.getTimeZoneDiffSec());
        bean.setSummer_time(UbiaUtil.isDaylightTime() ? 1 : 0);
        api.addToken(AddCameraWifiActivity.this, bean, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                try {
                    // Any exception from showing the wait dialog is only printed, so the request
                    // still proceeds.
                    showWaitDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                dismissWaitDialog();
                String str = response.toString();
                Log.d("dev..getTempToken", "response received");
                try {
                    JSONObject json = new JSONObject(str);
                    int code = json.optInt("code");
                    // Code 0 succeeds, 10004 shows the device-limit dialog, 10002 retries, 30012
                    // reports a family error, and any other code is shown after the generic
                    // failure text.
                    if (code == 0) {
                        Gson gson = new Gson();
                        DeviceAddBean.AddTokenRequst result = gson.fromJson(str, DeviceAddBean.AddTokenRequst.class);
                        String tempToken = result.getData().getTemp_token();
                        String request_id = result.getData().getRequest_id();
                        Intent intent;
                        // The type argument passed from the button listener chooses the next
                        // screen.
                        if(type == 0){
                            intent=new Intent(AddCameraWifiActivity.this,QrCodeShareInfoActivity.class);
                        }else{
                            intent=new Intent(AddCameraWifiActivity.this,AddCarmeraSearchActivity.class);
                        }

                        Log.i("wifitest", "ssidStr:" + sSid);
                        if (localInfo != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("local", localInfo);
                            intent.putExtras(bundle);
                        }
                        if (devName != null)
                            intent.putExtra("devName", devName);


                        intent.putExtra("ssidStr", sSid);
                        intent.putExtra("key", psd);
                        intent.putExtra("token", tempToken);
                        intent.putExtra("requestId", request_id);
                        // Caches the password under the SSID, so fillSsid can restore it the next
                        // time this network is shown.
                        mPreferenceUtil.putString(sSid, psd);
                        startActivity(intent);

                    } else if (code == 10004) {
                            DialogHelper.getInstance().showDeviceLimitDialog(AddCameraWifiActivity.this);


                    } else if (code == 10002) {
                        retryGetToken(sSid, psd,type);

                    } else if (code == 30012) {
                        getHelper().showMessage(getString(R.string.add_camera_setup_family_err));
                    } else {
                        getHelper().showMessage(getString(R.string.add_camera_setup_fail) + ":" + code);
                    }
                } catch (Exception e) {
                }


            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure counts against the same retry budget as server code 10002.
                retryGetToken(sSid, psd,type);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Either sends another request with the same arguments or, once the budget is used up, closes
     * the wait dialog and shows the failure message.
     */
    private void retryGetToken(String sSid, String psd,int type) {
        reTryCount--;
        if (reTryCount == 0) {
            reTryCount=3;
            dismissWaitDialog();
            getHelper().showMessage(R.string.add_camera_gettoken_fail);
        }else {
            getTempToken(sSid,psd,type);
        }
    }


    /**
     * Starts false, so the password is hidden until the eye icon is tapped.
     */
    private boolean flag_showpsd = false;
    private Drawable showpsdOn;
    private Drawable showpsdOff;
    DrawableListener drawableListener = new DrawableListener() {
        @Override
        public void onLeft() {

        }

        @Override
        public void onRight() {
            flag_showpsd = !flag_showpsd;
            toggleShowpsd();

        }
    };

    /**
     * True only when Wi-Fi is enabled and the current connection reports a nonzero IPv4 address; a
     * disconnected or unassigned state reports 0.
     */
    public boolean isWiFiActive(Context inContext) {
        WifiManager mWifiManager = (WifiManager) inContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (inContext != null) {

            WifiInfo info = mWifiManager.getConnectionInfo();
            int ipAddress = 0;
            if (info == null) ipAddress = 0;
            else ipAddress = info.getIpAddress();

            if (mWifiManager.isWifiEnabled() && ipAddress != 0) return true;
            else return false;

        }
        return false;

    }

    /**
     * Calls WifiManager's hidden isWifiApEnabled by reflection; any failure to find or invoke it
     * yields false.
     */
    public boolean isWifiApEnabled() {
        WifiManager wifiManager = null;  //获得WIFI服务
        try {
            wifiManager = (WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            @SuppressWarnings("Deprecation")
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);//私有化函数也能使用了
            return (boolean) method.invoke(wifiManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void toggleShowpsd() {
        if (flag_showpsd) {
            // Replaces only the right drawable (index 2) and keeps left, top and bottom (indices
            // 0, 1, 3).
            edtKEY.setCompoundDrawables(edtKEY.getCompoundDrawables()[0],
                    edtKEY.getCompoundDrawables()[1],
                    showpsdOn,
                    edtKEY.getCompoundDrawables()[3]);

            edtKEY.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            edtKEY.setCompoundDrawables(edtKEY.getCompoundDrawables()[0],
                    edtKEY.getCompoundDrawables()[1],
                    showpsdOff,
                    edtKEY.getCompoundDrawables()[3]);

            edtKEY.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Moves the cursor to the end of the text after the transformation change.
        edtKEY.setSelection(edtKEY.getText().length());

    }

    /**
     * On API 23 and later the SSID is filled only when fine location is granted. Otherwise an
     * explanation dialog is shown, and confirming requests the permission with code 1. fillSsid is
     * not called on that path; the next onResume repeats this check.
     */
    private void checkPermission(){
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    ) {

                DialogHelper.getInstance().requestPermission(this, new DialogHelper.PermissionCallback() {
                    @Override
                    public void onConfirm() {
                        ActivityCompat.requestPermissions(AddCameraWifiActivity.this
                                , new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                                , 1);
                    }
                    @Override
                    public void onCancel() {
                    }
                });
            }else{
                fillSsid();

            }
        }else{
            fillSsid();
        }
    }

    private void fillSsid() {
        wifiAdmin = new WifiAdmin(this);
        mUserSelectedWifiSsid = wifiAdmin.getSSID();
        wifiAdmin.getConfiguration();
        if (mUserSelectedWifiSsid != null) {
            // Strips the surrounding quotes the platform adds, e.g. "\"Home\"" becomes "Home"; the
            // length check keeps a bare pair of quotes unchanged.
            if (mUserSelectedWifiSsid.startsWith("\"") && mUserSelectedWifiSsid.length() > 2) {
                mUserSelectedWifiSsid = mUserSelectedWifiSsid.substring(1, mUserSelectedWifiSsid.length() - 1);
            }
        }
        edtSSID.setText(mUserSelectedWifiSsid);

        // With the hotspot on, the field is cleared so the user types the camera's network name.
        if (isWifiApEnabled()) {
            edtSSID.setText("");

            edtSSID.setHint(R.string.add_sonic_setupwifi_name);


        } else {

            // These placeholder values mean the SSID could not be read, so the field is cleared
            // for manual entry and the user is told why.
            if (mUserSelectedWifiSsid.equals("<unknown ssid>") || mUserSelectedWifiSsid.equals("NULL")
                    ) {
                //获取失败，可以手动输入
                edtSSID.setText("");
                edtSSID.setHint(R.string.add_sonic_setupwifi_name);
                if (!isWiFiActive(AddCameraWifiActivity.this)) {
                    DialogHelper.getInstance().showTipDialog(AddCameraWifiActivity.this, null, getString(R.string.notify_tip_yes), getString(R.string.add_wifi_disconnect), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHelper.getInstance().dismiss();
                            Intent ittwifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(ittwifi);
                        }
                    }, null);

                } else {
                    //如果未获取到ssid提示
                    DialogUtil.getInstance().showTextTipDialog(AddCameraWifiActivity.this, getString(R.string.add_sonic_getssid_fail), getString(R.string.ok), null);
                }
            } else {

                // A readable SSID is locked so it cannot be edited.
                edtSSID.setEnabled(false);
                edtSSID.setFocusable(false);
                edtSSID.setKeyListener(null);

            }
        }


        // Here both "_5G" and "-5G" trigger the 5 GHz tip, offering to open Wi-Fi settings.
        if (edtSSID.getText().toString().toUpperCase().contains("_5G") || edtSSID.getText().toString().toUpperCase().contains("-5G")) {
            DialogHelper.getInstance().showTipDialog(AddCameraWifiActivity.this, null, getString(R.string.notify_tip_yes), getString(R.string.add_sonic_config_5g_tip), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.getInstance().dismiss();
                    Intent ittwifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(ittwifi);
                }
            }, null);
        }

        edtKEY.requestFocus();

        // Keeps the soft keyboard hidden even though the password field has focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 读缓存密码
        String psd = mPreferenceUtil.getString(mUserSelectedWifiSsid);
        // The cache lookup uses the unquoted SSID, the same key onSuccess writes under.
        if (!StringUtils.isEmpty(psd)) {
            edtKEY.setText(psd);
        }
        // 按当前状态显示或隐藏密码
        toggleShowpsd();


        // Plays sound prompt 6 through the shared SoundPoolUtil; onPause stops it.
        SoundPoolUtil.getInstance().play(this, 6);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        // Only the request code is logged; the SSID is filled by the next onResume's permission
        // check.
        Log.d("dev..","onRequestPermissionsResult:"+requestCode);
        if(grantResults.length>0){
            int permission=grantResults[0];
        }
    }

}
