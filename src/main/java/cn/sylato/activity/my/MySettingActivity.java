/*
 * A single switch mirrors the keep-live preference. It is set from the stored value when the
 * screen opens, and each change is written back at once.
 */
package cn.sylato.activity.my;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.SharedPreferencesMaganger;

/**
 * App settings: whether the app keeps running in the background (read by UbiaApplication at start).
 */
public class MySettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_setting);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_setting));
        Switch keepLive = findViewById(R.id.keep_live_sw);
        // Set before the listener is attached, so loading the stored value does not write it back.
        keepLive.setChecked(SharedPreferencesMaganger.isKeepLive(this));
        keepLive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesMaganger.setKeepLive(MySettingActivity.this, isChecked);
            }
        });
    }
}
