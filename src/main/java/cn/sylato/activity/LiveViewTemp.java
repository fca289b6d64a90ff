package cn.sylato.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;

/**
 * Live view of a camera. Opened from login in AP mode with the camera's access point in the
 * "ap_name" extra; the player joins later.
 */
public class LiveViewTemp extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_live_view_temp);
        super.onCreate(savedInstanceState);
        TextView apNameTv = (TextView) findViewById(R.id.ap_name_tv);
        apNameTv.setText(String.format(getString(R.string.live_ap_name), getIntent().getStringExtra("ap_name")));
    }
}
