package cn.sylato.activity.adddevice.apn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.StringUtils;

import com.cysatec.activity.AddCarmeraSearchActivity;

/**
 * The APN of a 4G camera read from its code ("selectUID", "user", "devpwd", "pkg"); next goes on
 * to the 4G pairing of that camera with the APN.
 */
public class ApnInfoActivity extends BaseActivity {
    private EditText apnEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_apn_info);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.apn_title));
        ((TextView) findViewById(R.id.apn_uid_tv)).setText(getIntent().getStringExtra("selectUID"));
        apnEdit = (EditText) findViewById(R.id.apn_edit);
        findViewById(R.id.apn_next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String apn = apnEdit.getText().toString().trim();
                if (StringUtils.isEmpty(apn)) {
                    getHelper().showMessage(R.string.apn_empty);
                    return;
                }
                Intent intent = new Intent(ApnInfoActivity.this, AddCarmeraSearchActivity.class);
                intent.putExtra("selectUID", getIntent().getStringExtra("selectUID"));
                intent.putExtra("pkg", getIntent().getStringExtra("pkg"));
                intent.putExtra("apn", apn);
                startActivity(intent);
                finish();
            }
        });
    }
}
