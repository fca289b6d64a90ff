/*
 * Adds a bell to a relay box and then registers it with the account. The box is looked up in the
 * temporary registry by its "uid" extra. The bell UID comes from the text field, which the capture
 * screen can fill. The add tap sends the request through the box and shows a wait dialog that
 * stays up until the box answers. A zero answer leads to the server bind and the local store; any
 * other answer, or a server failure, closes the dialog with an error.
 */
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
import cn.sylato.bean.DeviceInfo;
import cn.sylato.soliom.R;
import cn.sylato.util.UbiaUtil;

import com.api.ApiClient;
import com.api.HttpApi;
import com.cysatec.DeviceInfo2;
import com.cysatec.db.DeviceDao;
import com.cysatec.event.DeviceCallbackListener;
import com.cysatec.event.DeviceCallbackManager;
import com.cysatec.registry.DeviceRegistry;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.IOTC.Packet;

import org.json.JSONObject;

/**
 * Pairs a bell with the relay box of the "uid" extra: the bell's UID is scanned or typed, the
 * box is asked to add it (IOCTRL 38); once it took it (39) the bell is bound as the box's and
 * the screen closes with RESULT_OK.
 */
public class BoxQrCodeAddActivity extends BaseActivity implements View.OnClickListener, DeviceCallbackListener {
    /**
     * Request code for the capture screen; onActivityResult only takes results that come back
     * under this code.
     */
    private static final int REQUEST_SCAN = 1;

    private EditText bellUidEt;
    private DeviceInfo2 boxDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_box_qrcode_add);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.box_add_bell));
        // May be null when the registry holds no temporary entry for this UID. In that case the
        // add tap shows a connection failure instead of sending.
        boxDevice = DeviceRegistry.findTempDevice(getIntent().getStringExtra("uid"));
        bellUidEt = findViewById(R.id.bell_uid_et);
        findViewById(R.id.bell_scan_btn).setOnClickListener(this);
        findViewById(R.id.bell_add_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so the box's answer reaches this screen while it is in
        // front.
        DeviceCallbackManager.getInstance().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bell_scan_btn:
                startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
                break;
            case R.id.bell_add_btn:
                // bindBell reads the field again after the box answers, so whatever the field
                // holds at that moment is what gets bound.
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
        // A cancelled scan or missing data leaves the field as it was.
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
        // The first four bytes of the payload, little-endian, hold the box's result code.
        int result = Packet.byteArrayToInt_Little(data, 0);
        Log.d("guo..boxadd", "add bell result=" + result);
        if (result == 0) {
            bindBell(bellUidEt.getText().toString().trim());
        } else {
            dismissWaitDialog();
            getHelper().showMessage(R.string.box_add_bell_fail);
        }
    }

    /**
     * The box took the bell: it is bound to the account as the box's (belong) in the box's family,
     * and stored so, as the camera list stores the account's cameras.
     */
    private void bindBell(final String bellUid) {
        // When the database has no record of the bell, a new DeviceInfo is built from its UID
        // alone. Otherwise the stored record supplies the nickname, password, model and ICCID sent
        // below.
        final DeviceDao dao = new DeviceDao(this);
        DeviceInfo2 known = dao.getDevice(bellUid);
        final DeviceInfo bell = known == null ? new DeviceInfo(bellUid, bellUid, "") : known.info;
        // Location, family ID and the box's UID all come from the box, which is how the bell lands
        // in the box's family. The time-zone value from UbiaUtil is sent as a string.
        ApiClient.getInstance().addDevice(getHelper().getConfig("USER_NAME"), bellUid, bell.nickName,
                boxDevice.info.location, bell.viewPassword, "" + UbiaUtil.getTimeZoneDiffSec(),
                "" + boxDevice.info.familyId, "" + bell.modelNum, boxDevice.uid, bell.iccid, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        dismissWaitDialog();
                        int code = response.optInt("code");
                        // A nonzero code in the JSON body is a refusal even though HTTP succeeded;
                        // nothing is stored locally then.
                        if (code != 0) {
                            HttpApi.showErrorCode(BoxQrCodeAddActivity.this, code);
                            return;
                        }
                        // The box's UID goes in the third argument and its family ID further on.
                        // These two values mark the stored bell as belonging to the box.
                        dao.addDevice(bell.nickName, bellUid, boxDevice.uid, "admin", bell.viewPassword, 2, 3, 19, 1,
                                bell.permissions, bell.roleName, bell.status, bell.zoneid, bell.iccid, bell.modelNum,
                                boxDevice.info.familyId, bell.dev_func, bell.isImport, bell.noAI, bell.alexaSupport,
                                bell.alexaStatus, bell.ourSim, bell.notice, bell.timeDiff, bell.enableDST);
                        getHelper().showMessage(R.string.box_add_bell_done);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject errorResponse) {
                        dismissWaitDialog();
                        getHelper().showMessage(R.string.box_add_bell_fail);
                    }
                });
    }
}
