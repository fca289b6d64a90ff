/*
 * Sets the APN of a 4G camera before pairing it. The screen builds a DeviceInfo2 from the UID and
 * password extras and sets its view account from "user". The next button registers this screen for
 * IO-control and state callbacks, then asks the device to set the APN. When the APN response has a
 * zero result, the device is disconnected and the search screen opens with the UID and "pkg". A
 * nonzero result, or a wrong-password or unreachable state, shows a connection failure instead.
 */
package cn.sylato.activity.adddevice.apn;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.StringUtils;

import com.cysatec.DeviceInfo2;
import com.cysatec.activity.AddCarmeraSearchActivity;
import com.cysatec.event.ConnectionCallback;
import com.cysatec.event.DeviceCallbackListener;
import com.cysatec.event.DeviceCallbackManager;
import com.cysatec.event.DeviceEventManager;
import com.sylato.IOTC.Packet;

/**
 * The APN of a 4G camera read from its code ("selectUID", "user", "devpwd", "pkg"): next connects
 * the camera with those credentials, sends it the APN (IOCTRL 44) and, once the camera took it
 * (45), goes on to the 4G pairing of that camera.
 */
public class ApnInfoActivity extends BaseActivity implements ConnectionCallback, DeviceCallbackListener {
    private EditText apnEdit;
    private DeviceInfo2 device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_apn_info);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.apn_title));
        ((TextView) findViewById(R.id.apn_uid_tv)).setText(getIntent().getStringExtra("selectUID"));
        // The device object is built before any tap, so its uid is the one
        // DeviceStateCallbackToUiInterface compares against.
        device = new DeviceInfo2(this, getIntent().getStringExtra("selectUID"), getIntent().getStringExtra("devpwd"));
        device.info.viewAccount = getIntent().getStringExtra("user");
        apnEdit = findViewById(R.id.apn_edit);
        findViewById(R.id.apn_next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String apn = apnEdit.getText().toString().trim();
                if (StringUtils.isEmpty(apn)) {
                    getHelper().showMessage(R.string.apn_empty);
                    return;
                }
                // Both registrations happen here, before the APN request, so the response and
                // state changes reach this screen. An empty APN returns earlier and registers
                // nothing.
                DeviceCallbackManager.getInstance().register(ApnInfoActivity.this);
                DeviceEventManager.getInstance().register(ApnInfoActivity.this);
                device.setup.apn(apn);
            }
        });
    }

    @Override
    public void IOCtrlResultCallback(int sessionId, int channel, int type, byte[] data, int size) {
        if (type != DeviceInfo2.IOTYPE_APN_SET_RESP) {
            return;
        }
        // The result is the first four bytes of the payload, read little-endian; only zero lets
        // the flow go on.
        int result = Packet.byteArrayToInt_Little(data, 0);
        Log.d("dev..4G", "apn result=" + result);
        if (result != 0) {
            getHelper().showMessage(R.string.connection_fail);
            return;
        }
        device.disconnect();
        Intent intent = new Intent(ApnInfoActivity.this, AddCarmeraSearchActivity.class);
        intent.putExtra("selectUID", getIntent().getStringExtra("selectUID"));
        intent.putExtra("pkg", getIntent().getStringExtra("pkg"));
        startActivity(intent);
        finish();
    }

    /**
     * Login data is not used here; only state changes and the APN response matter to this screen.
     */
    @Override
    public void DeviceLoginCallbackToUiInterface(String uid, byte[] data, String info) {
    }

    @Override
    public void DeviceStateCallbackToUiInterface(String uid, int state) {
        // 2: wrong password, below 0: the camera can't be reached
        if (device.uid.equals(uid) && (state == 2 || state < 0)) {
            getHelper().showMessage(R.string.connection_fail);
        }
    }
}
