package cn.sylato.activity.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;

/**
 * Asks the user to power the camera on and put it in pairing mode, then goes on to the Wi-Fi
 * details with the "local" and "devName" it was given.
 */
public class AddCarmeraReadyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_add_camera_ready);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.add_device_title));
        findViewById(R.id.add_ready_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddCarmeraReadyActivity.this, AddCameraWifiActivity.class);
                intent.putExtra("local", getIntent().getSerializableExtra("local"));
                intent.putExtra("devName", getIntent().getStringExtra("devName"));
                startActivity(intent);
            }
        });
    }
}
