/*
 * Builds one switch per device in the registry at creation, checked when the stored push state for
 * its UID is 1. The empty note shows only when there are no devices. A toggle posts the new state
 * with the token, UID, type 1 or 0 and action 0. A zero code stores the state locally; a nonzero
 * code or a failed request shows an error and flips the switch back.
 */
package cn.sylato.activity.my;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.NoticeBean;
import cn.sylato.soliom.R;
import cn.sylato.util.SharedPreferencesMaganger;

import com.api.HttpApi;
import com.cysatec.DeviceInfo2;
import com.cysatec.registry.DeviceRegistry;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * Push alerts per camera: one switch for each of the account's cameras; a change is sent to the
 * server and kept on success, else the switch goes back.
 */
public class PushSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_push_setting);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_push_setting));
        LinearLayout list = findViewById(R.id.push_list_ll);
        findViewById(R.id.push_empty_tv).setVisibility(DeviceRegistry.devices.isEmpty() ? View.VISIBLE : View.GONE);
        // The list is built once in onCreate, so devices added to the registry later appear only
        // when the screen is opened again.
        for (final DeviceInfo2 d : DeviceRegistry.devices) {
            final Switch sw = new Switch(this);
            sw.setText(d.info.nickName);
            // The UID is kept in the tag so revert can rebuild the listener from the switch alone.
            sw.setTag(d.uid);
            sw.setChecked(SharedPreferencesMaganger.getPushState(this, d.uid) == 1);
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setNotice(sw, d.uid, isChecked);
                }
            });
            list.addView(sw);
        }
    }

    private void setNotice(final Switch sw, final String uid, final boolean on) {
        NoticeBean bean = new NoticeBean();
        bean.setToken(getHelper().getConfig("TOKEN"));
        bean.setDevice_uid(uid);
        bean.setType(on ? 1 : 0);
        bean.setAction(0);
        HttpApi.getInstance().setNotice(this, bean, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dbg..", "setNotice response:" + response);
                // A missing code defaults to -1, so it counts as a failure.
                int code = response.optInt("code", -1);
                if (code == 0) {
                    SharedPreferencesMaganger.setPushState(PushSettingActivity.this, uid, on ? 1 : 0);
                } else {
                    HttpApi.showErrorCode(PushSettingActivity.this, code);
                    revert(sw, on);
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                getHelper().showMessage(R.string.request_error);
                revert(sw, on);
            }
        });
    }

    // puts the switch back without sending again
    private void revert(final Switch sw, boolean on) {
        // Without clearing the listener, setChecked would fire onCheckedChanged and send the
        // reverted state to the server.
        sw.setOnCheckedChangeListener(null);
        // For example, a switch turned on whose request failed is set back to off.
        sw.setChecked(!on);
        final String uid = (String) sw.getTag();
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNotice(sw, uid, isChecked);
            }
        });
    }
}
