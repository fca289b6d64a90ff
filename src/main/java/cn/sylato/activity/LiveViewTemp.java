package cn.sylato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SharedPreferencesMaganger;

import com.cysatec.DeviceInfo2;
import com.cysatec.event.ConnectionCallback;
import com.cysatec.event.DeviceEventManager;
import com.cysatec.registry.DeviceRegistry;
import com.sylato.IOTC.Packet;

/**
 * Live view of a camera: opened from the camera list with "device_uid", it connects the camera
 * and shows its name and connection state (the frames are the camera's and are not drawn here).
 * Opened from login in AP mode, it names the camera's access point ("ap_name"). It offers the
 * newest firmware the camera list holds when the camera's is older, and opens its cloud tab.
 */
public class LiveViewTemp extends BaseActivity implements ConnectionCallback, View.OnClickListener {
    private static final String TAG = "dev..LiveViewTemp";
    private DeviceInfo2 device;
    private TextView stateTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_live_view_temp);
        super.onCreate(savedInstanceState);
        stateTv = findViewById(R.id.live_state_tv);
        String apName = getIntent().getStringExtra("ap_name");
        if (apName != null) {
            TextView apNameTv = findViewById(R.id.ap_name_tv);
            apNameTv.setText(String.format(getString(R.string.live_ap_name), apName));
            apNameTv.setVisibility(View.VISIBLE);
        }
        String uid = getIntent().getStringExtra("device_uid");
        device = uid == null ? null : DeviceRegistry.findDevice(uid);
        if (device == null) {
            Log.d(TAG, "no device " + uid);
            return;
        }
        ((TextView) findViewById(R.id.live_name_tv)).setText(device.info.nickName);
        stateTv.setText(R.string.live_connecting);
        findViewById(R.id.live_update_btn).setOnClickListener(this);
        findViewById(R.id.live_cloud_btn).setOnClickListener(this);
        findViewById(R.id.live_cloud_btn).setVisibility(View.VISIBLE);
        DeviceEventManager.getInstance().register(this);
        device.start();
        // a camera still connected from an earlier visit does not log in again
        if (device.connected) {
            DeviceLoginCallbackToUiInterface(uid, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_update_btn:
                // the camera upgrades to the newest version the list holds; the update page starts
                // the session again and follows the upgrade from its start
                device.stop();
                device.sendIOCtrl(DeviceInfo2.IOTYPE_UPGRADE_REQ, Packet.intToByteArray_Little(device.info.lastFwVer));
                startActivity(new Intent(this, UpdateFwActivity.class).putExtra("uid", device.uid));
                break;
            case R.id.live_cloud_btn:
                startActivity(new Intent(this, LiveEventActivity.class).putExtra("uid", device.uid));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        DeviceEventManager.getInstance().unregister(this);
        if (device != null) {
            device.stop();
        }
        super.onDestroy();
    }

    @Override
    public void DeviceLoginCallbackToUiInterface(String uid, byte[] data, String info) {
        if (device != null && device.uid.equals(uid)) {
            stateTv.setText(R.string.live_connected);
            // the camera list compares this with the newest firmware the server offers
            SharedPreferencesMaganger.setDeviceFwVer(this, uid, device.info.fwVer);
            if (device.info.fwVer < device.info.lastFwVer) {
                findViewById(R.id.live_update_btn).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void DeviceStateCallbackToUiInterface(String uid, int state) {
        if (device == null || !device.uid.equals(uid)) {
            return;
        }
        Log.d(TAG, "state " + state);
        if (state == 2) {
            stateTv.setText(R.string.live_wrong_password);
        } else if (state == 6) {
            stateTv.setText(R.string.live_offline);
        } else if (state < 0) {
            stateTv.setText(R.string.live_connect_failed);
        }
    }
}
