package cn.sylato.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;

/**
 * Data packages of a camera's SIM card, opened with the camera's "uid".
 */
public class SimCardServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_simcard_service);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.sim_service_title));
        ((TextView) findViewById(R.id.sim_service_uid_tv)).setText(getIntent().getStringExtra("uid"));
    }
}
