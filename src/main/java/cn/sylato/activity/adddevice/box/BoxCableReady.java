package cn.sylato.activity.adddevice.box;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;

/**
 * Relay box step: once the relay box is cabled to the router, the confirm button returns RESULT_OK to BoxMain.
 */
public class BoxCableReady extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_box_cable_ready);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.add_repeater));
        findViewById(R.id.box_ready_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}
