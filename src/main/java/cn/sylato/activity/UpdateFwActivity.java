/*
 * Shows firmware-update progress for the device whose uid comes in the intent. Device results
 * reach IOCtrlResultCallback and are posted to uiHandler, with the result type as the message
 * code. There progress values update a dialog. Once progress reaches 100, the handler schedules a
 * reconnect through reconnectHandler and a once-per-second countdown that ends by dismissing the
 * dialog. Connection state callbacks read and set isUpdating to decide whether to reconnect or to
 * go back to the login screen. The device is started on create and resume and stopped on pause;
 * callbacks are registered on resume and removed on destroy.
 */
package cn.sylato.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import butterknife.ButterKnife;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;

import com.cysatec.DeviceInfo2;
import com.cysatec.event.ConnectionCallback;
import com.cysatec.event.DeviceCallbackListener;
import com.cysatec.event.DeviceCallbackManager;
import com.cysatec.event.DeviceEventManager;
import com.cysatec.registry.DeviceRegistry;
import com.cysatec.dialog.DialogHelper;
import com.sylato.IOTC.Packet;

public class UpdateFwActivity extends BaseActivity implements ConnectionCallback, DeviceCallbackListener {
    /**
     * Replaced by a new dialog each time showDialog runs; the handlers always update the latest
     * one.
     */
    private ProgressDialog progressDialog;

    private DeviceInfo2 device;

    /**
     * Becomes true once progress arrives or a disconnect is first seen. Success or failure
     * messages clear it, and the state callback uses it to decide between reconnecting and
     * leaving.
     */
    private boolean isUpdating;

    /**
     * Message codes: 0 is a countdown tick, 1 success, 2 failure, plus the device's
     * upgrade-progress and upgrade-start types.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            byte[] data = (byte[]) msg.obj;
            String message = "";
            switch (msg.what) {
                // Each tick shows updateProgress and raises it by one, then reposts itself one
                // second later. Starting from 0 it shows 0% to 99% over about 100 seconds; when it
                // reads 100 it resets to 0 and dismisses the dialog.
                case 0:
                    if (device.camera.updateProgress == 100) {
                        device.camera.updateProgress = 0;
                        progressDialog.dismiss();
                    } else {
                        message = getString(R.string.page10_u_firmware_update_toast);
                        progressDialog.setMessage(device.camera.updateProgress + "%..." + message);
                        device.camera.updateProgress++;
                        uiHandler.sendEmptyMessageDelayed(0, 1 * 1000);
                    }
                    break;
                case 1:
                    getHelper().showMessage(R.string.firmware_update_success);
                    isUpdating = false;
                    break;
                case 2:
                    DialogHelper.getInstance().showDialog(UpdateFwActivity.this, getString(R.string.firmware_update_fail), getString(R.string.ok), null);
                    isUpdating = false;
                    break;
                case DeviceInfo2.IOTYPE_UPGRADE_PROGRESS: //升级时回调值
                    if (data != null && device != null && !device.camera.updateDone) {
                        message = getText(R.string.page10_u_firmware_updating).toString();
                        if (progressDialog == null) {
                            showDialog();
                        }
                        // The percentage is a little-endian int at byte offset 4. For example,
                        // bytes 0x32 0x00 0x00 0x00 there give 50, shown as "…50%".
                        int fwPer = Packet.byteArrayToInt_Little(data, 4);
                        Log.d("alex..", "fw update:" + fwPer);
                        progressDialog.setMessage(message + fwPer + "%");
                        isUpdating = true;
                        // Reaching 100 with the dialog visible schedules one reconnect and the
                        // countdown, both 5 seconds later. Setting updateDone makes later progress
                        // messages ignored, so these are scheduled only once.
                        if (fwPer >= 100 && progressDialog.isShowing()) {
                            reconnectHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                            uiHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                            device.camera.updateDone = true;
                        }
                    }
                    break;
                // A new dialog is created at 0% whenever the device reports that the upgrade has
                // started.
                case DeviceInfo2.IOTYPE_UPGRADE_START:
                    showDialog();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Every message, whatever its code, reconnects the device.
     */
    Handler reconnectHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            device.reconnect();
            return false;
        }

    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.content_frame);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        getUpdateDevice();
    }

    /**
     * 得到升级设备
     */
    private void getUpdateDevice() {
        // device stays null when no device matches the uid. The progress message and the state
        // callback then ignore what arrives, so the handlers' ticks and reconnects never start.
        DeviceInfo2 d1 = DeviceRegistry.findDevice(getIntent().getStringExtra("uid"));
        if (d1 != null) {
            device = d1;
            d1.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onResume.
        DeviceCallbackManager.getInstance().unregister(this);
        DeviceEventManager.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.initCallback();
        // onPause stops the device, so it is started again here.
        if (device != null) {
            device.start();
        }
    }

    /**
     * Registers this activity with both managers on every resume; onDestroy removes it.
     */
    private void initCallback() {
        DeviceCallbackManager.getInstance().register(this);
        DeviceEventManager.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (device != null) {
            // Stopping here is paired with the restart in onResume.
            device.stop();
        }
        Log.i("alex..Main", "onPause..isFinishMainActivity  " + ActivityManager.isFinishMainActivity);
    }

    /**
     * Builds a spinner dialog showing "…0%" that a tap outside cannot dismiss. It is only shown
     * while the activity is not finishing, which avoids showing a window for a closing activity.
     */
    public void showDialog() {
        Log.e("SettingActivity...alex", "showDialog");
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 风格样式
        String message = getText(R.string.page10_u_firmware_updating).toString();
        progressDialog.setMessage(message + "0%");
        progressDialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    public void DeviceLoginCallbackToUiInterface(String uid, byte[] data, String iccid) {

    }

    @Override
    public void IOCtrlResultCallback(int sessionId, int channel, int resultType,
                                     byte[] resultBuffer, int resultSize) {
        updateDataToUI(resultType, resultBuffer);
    }

    @Override
    public void DeviceStateCallbackToUiInterface(String uid, int iHandleType) {
        // Only events for this device's uid are handled, none when no device matched.
        if (device != null && uid.equals(device.uid)) {
            switch (iHandleType) {
                // Codes -2013 and 6 trigger a reconnect only while an update is in progress;
                // otherwise they are ignored.
                case -2013:
                case 6:
                    if (isUpdating) {
                        reconnectHandler.sendEmptyMessage(0);
                    }
                    break;
                // The first of codes 3, 4 or 5 only marks the update as in progress and the camera
                // as disconnected. A second one while updating opens the login screen and closes
                // this one.
                case 3:
                case 4:
                case 5:
                    if (!isUpdating) {
                        isUpdating = true;
                        device.camera.setConnected(false);
                    } else {
                        startActivity(new Intent(this, LoginActivity.class));
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The result type becomes msg.what, which is how IOCtrl result types select a case in
     * uiHandler.
     */
    private void updateDataToUI(int type, byte[] data) {
        uiHandler.obtainMessage(type, data).sendToTarget();
    }

}
