/*
 * Looks the box up in the temporary device registry by the "uid" extra and fills the two text
 * views from it.
 */
package cn.sylato.activity.adddevice.box;

import android.os.Bundle;
import android.widget.TextView;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;

import com.cysatec.DeviceInfo2;
import com.cysatec.registry.DeviceRegistry;

/**
 * Settings of a relay box, opened with the box's "uid": its name and UID.
 */
public class BoxSettings extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_box_settings);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.box_settings));
        String uid = getIntent().getStringExtra("uid");
        DeviceInfo2 box = DeviceRegistry.findTempDevice(uid);
        // With no registry entry, the name view keeps its layout text, but the UID from the extra
        // is still shown.
        if (box != null) {
            ((TextView) findViewById(R.id.box_name_tv)).setText(box.info.nickName);
        }
        ((TextView) findViewById(R.id.box_uid_tv)).setText(uid);
    }
}
