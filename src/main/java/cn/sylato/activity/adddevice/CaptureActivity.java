package cn.sylato.activity.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;

/**
 * Reads a code and returns it to the caller as the "result" extra (RESULT_OK). This host has
 * no camera to scan with, so the code is typed into the field.
 */
public class CaptureActivity extends BaseActivity {
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_capture);
        super.onCreate(savedInstanceState);
        codeEdit = findViewById(R.id.capture_code_edit);
        findViewById(R.id.capture_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDecode(codeEdit.getText().toString());
            }
        });
        findViewById(R.id.capture_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Hands a read code back to the screen that opened this one.
     */
    public void handleDecode(String code) {
        if (TextUtils.isEmpty(code)) {
            getHelper().showMessage(R.string.capture_empty);
            return;
        }
        Log.d("qrscan", "result:" + code);
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", code);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
