/*
 * Collects a name and a family for a camera and writes them to it with a fresh random password.
 * The camera's setup reply, received through DeviceCallbackManager, triggers binding on the
 * server. A successful bind stores the camera in the local database and closes the add-camera
 * screens. The password is kept in a field between the click and the reply, because the reply
 * arrives in a separate callback.
 */
package com.cysatec.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sylato.activity.adddevice.AddCameraInfoActivity;
import cn.sylato.activity.adddevice.AddCameraMainActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.DeviceAddBean;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.DateUtil;
import cn.sylato.util.MD5Util;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.api.HttpApi;
import com.cysatec.DeviceInfo2;
import com.cysatec.db.DeviceDao;
import com.cysatec.event.DeviceCallbackListener;
import com.cysatec.event.DeviceCallbackManager;
import com.cysatec.fragment.MainCameraFragment;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.security.SecureRandom;
import java.util.List;

import org.json.JSONObject;

/**
 * Setup of a connected 4G camera ("selectUID", "pkg"): its name and family are written to the
 * camera (setup, IOCTRL 42/43) with a new password, then it is bound to the account and stored.
 */
public class AddCameraSetupActivity extends BaseActivity implements DeviceCallbackListener {
    private static final String TAG = "AddCameraSetup";
    private String uid;
    private DeviceInfo2 device;
    private EditText nameEdit;
    private RadioGroup familyGroup;
    private List<LocalInfo> families;
    private LocalInfo localInfo;
    private String name;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_add_camera_setup);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.add_setup_title));
        uid = getIntent().getStringExtra("selectUID");
        // The "pkg" extra is only logged here.
        Log.d(TAG, uid + " pkg=" + getIntent().getIntExtra("pkg", 0));
        ((TextView) findViewById(R.id.setup_uid_tv)).setText(uid);
        nameEdit = findViewById(R.id.setup_name_edit);
        familyGroup = findViewById(R.id.setup_family_group);
        families = AddCameraInfoActivity.showFamilies(familyGroup);
        // The connected device is reused if the main list has it; otherwise a new object is made
        // with password "admin".
        device = MainCameraFragment.findDeviceByUid(uid);
        if (device == null) {
            device = new DeviceInfo2(this, uid, "admin");
        }
        // Registering here delivers IOCTRL replies to IOCtrlResultCallback. onDestroy unregisters.
        DeviceCallbackManager.getInstance().register(this);
        findViewById(R.id.setup_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setup();
            }
        });
    }

    @Override
    protected void onDestroy() {
        DeviceCallbackManager.getInstance().unregister(this);
        super.onDestroy();
    }

    private void setup() {
        name = nameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            getHelper().showMessage(R.string.add_device_name_empty);
            return;
        }
        int checked = familyGroup.getCheckedRadioButtonId();
        // Radio ids map to families by index: id n selects families[n-1]. An id below 1 means
        // nothing is checked.
        if (checked < 1) {
            getHelper().showMessage(R.string.add_device_no_family);
            return;
        }
        localInfo = families.get(checked - 1);
        SecureRandom random = new SecureRandom();
        // The new password is 16 characters, taken from index 8 to 23 of the digest text of the
        // user name plus a random long.
        password = MD5Util.string2MD5(getHelper().getConfig("USER_NAME") + random.nextLong()).substring(8, 24);
        showWaitDialog();
        // The country code is parsed as hexadecimal and cast to short. For example, "1F" gives 31.
        // Text that is not hex throws NumberFormatException here.
        device.setup.configure(name, password, -1, (short) Integer.parseInt(localInfo.getCountry_code(), 16),
                (short) localInfo.getZoneId(), getHelper().getConfig("USER_KUID_3"));
    }

    @Override
    public void IOCtrlResultCallback(int sessionId, int channel, int type, byte[] data, int size) {
        // A non-null password shows setup() has run. The reply's payload and session are not read.
        if (type == DeviceInfo2.IOTYPE_SETUP_RESP && password != null) {
            // The local object takes the new password before the server call, so it holds the
            // password the camera now uses.
            device.info.viewPassword = password;
            bind();
        }
    }

    // binds the configured camera to the account, then stores it
    private void bind() {
        DeviceAddBean bean = new DeviceAddBean();
        bean.setToken(getHelper().getConfig("TOKEN"));
        bean.setDevice_uid(uid);
        bean.setName(name);
        bean.setLocation(localInfo.getCountry_code());
        bean.setLogin_id("admin");
        bean.setLogin_pwd(password);
        bean.setTime_diff(DateUtil.getTimeDiff());
        bean.setFamily_id(localInfo.getId());
        bean.setDev_func(device.info.dev_func);
        bean.setModel_num(String.valueOf(device.info.modelNum));
        HttpApi.getInstance().request(this, bean, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                dismissWaitDialog();
                int code = response.optInt("code");
                // A non-zero code leaves the camera configured but unbound. The wait dialog is
                // already gone, so the user can press OK again.
                if (code != 0) {
                    HttpApi.showErrorCode(AddCameraSetupActivity.this, code);
                    return;
                }
                new DeviceDao(AddCameraSetupActivity.this).addDevice(name, uid, "", "admin", password, 3, -1, 19, 1,
                        "1", "admin", 1, localInfo.getZoneId(), device.info.iccid, device.info.modelNum,
                        localInfo.getId(), 1, device.info.dev_func, true, 0, 0, 0, 1, 1,
                        DateUtil.getTimeDiff(), UbiaUtil.isDaylightTime() ? 1 : 0);
                getHelper().showMessage(R.string.add_camera_success);
                // Closes the earlier add-camera screens as well as this one, so the whole flow
                // ends.
                ActivityManager.getAppManager().finishActivity(AddCameraInfoActivity.class);
                ActivityManager.getAppManager().finishActivity(AddCameraMainActivity.class);
                finish();
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                dismissWaitDialog();
                // Pressing OK again reruns setup() with a new random password.
                getHelper().showMessage(R.string.add_camera_bind_fail_retry);
            }
        });
    }
}
