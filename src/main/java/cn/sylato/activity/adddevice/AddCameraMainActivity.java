/*
 * Entry point for adding a device. The camera button opens the camera info screen. The box button
 * opens the relay box flow and waits for its result. A RESULT_OK from that flow closes this screen
 * too, since the box is then already added.
 */
package cn.sylato.activity.adddevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sylato.activity.adddevice.box.BoxMain;
import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;

/**
 * First add screen: a camera (name and family next) or a relay box.
 */
public class AddCameraMainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers this screen with the app-wide activity manager before the layout is set.
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_add_camera_main);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.add_device_title));
        findViewById(R.id.add_camera_btn).setOnClickListener(this);
        findViewById(R.id.add_box_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_camera_btn:
                startActivity(new Intent(this, AddCameraInfoActivity.class));
                break;
            case R.id.add_box_btn:
                // Request code 1 is what onActivityResult checks for. The camera path uses plain
                // startActivity, so only the box flow reports back here.
                startActivityForResult(new Intent(this, BoxMain.class), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the relay box was added
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
