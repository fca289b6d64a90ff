/*
 * Entry screen for adding a box. It offers a cable setup path and a Wi-Fi setup path, and the
 * button and its surrounding row both open the same path. It asks for fine location permission
 * when the screen is built.
 */
package cn.sylato.activity.adddevice.box;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;

public class BoxMain extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.p56);
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setTitle(getString(R.string.add_repeater));
        findViewById(R.id.cable_btn).setOnClickListener(this);
        findViewById(R.id.cable_ll).setOnClickListener(this);
        findViewById(R.id.wifi_btn).setOnClickListener(this);
        findViewById(R.id.wifi_ll).setOnClickListener(this);
        // The result of this request is not handled here.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cable_btn:
            case R.id.cable_ll:
                // Both paths use request code 1, and onActivityResult does not check the code.
                startActivityForResult(new Intent(this, BoxCableReady.class), 1);
                break;
            case R.id.wifi_btn:
            case R.id.wifi_ll:
                startActivityForResult(new Intent(this, BoxWireReady.class), 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful setup closes this screen too and passes RESULT_OK up to its caller. Any
        // other result leaves the user here to try again.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
