package cn.sylato.activity.adddevice.box;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.sylato.activity.adddevice.CaptureActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;

import com.cysatec.DeviceInfo2;
import com.cysatec.event.DeviceCallbackListener;
import com.cysatec.event.DeviceCallbackManager;
import com.cysatec.registry.DeviceRegistry;
import com.sylato.IOTC.Packet;

/**
 * Pairs a bell with the relay box of the "uid" extra: the bell's UID is scanned or typed, the
 * box is asked to add it (IOCTRL 38) and its answer (39) closes the screen with RESULT_OK.
 */
public class BoxQrCodeAddActivity extends BaseActivity implements View.OnClickListener, DeviceCallbackListener {
    private static final int REQUEST_SCAN = 1;

    private EditText bellUidEt;
    private DeviceInfo2 boxDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_box_qrcode_add);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.box_add_bell));
        boxDevice = DeviceRegistry.findTempDevice(getIntent().getStringExtra("uid"));
        bellUidEt = (EditText) findViewById(R.id.bell_uid_et);
        findViewById(R.id.bell_scan_btn).setOnClickListener(this);
        findViewById(R.id.bell_add_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceCallbackManager.getInstance().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bell_scan_btn:
                startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
                break;
            case R.id.bell_add_btn:
                String bellUid = bellUidEt.getText().toString().trim();
                if (TextUtils.isEmpty(bellUid)) {
                    getHelper().showMessage(R.string.box_add_bell_empty);
                    return;
                }
                if (boxDevice == null) {
                    getHelper().showMessage(R.string.connection_fail);
                    return;
                }
                showWaitDialog();
                boxDevice.events.addBell(bellUid);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && data != null) {
            bellUidEt.setText(data.getStringExtra("result"));
        }
    }

    @Override
    public void IOCtrlResultCallback(int sessionId, int channel, int type, byte[] data, int size) {
        // 39: the box's answer to the add request, 0 when it took the bell
        if (type != 39) {
            return;
        }
        dismissWaitDialog();
        int result = Packet.byteArrayToInt_Little(data, 0);
        Log.d("guo..boxadd", "add bell result=" + result);
        if (result == 0) {
            getHelper().showMessage(R.string.box_add_bell_done);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            getHelper().showMessage(R.string.box_add_bell_fail);
        }
    }
}
