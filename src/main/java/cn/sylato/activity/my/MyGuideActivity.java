package cn.sylato.activity.my;

import android.os.Bundle;
import android.view.View;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.SharedPreferencesMaganger;

/**
 * The user guide. "Show me around" marks the My tab's overlay as not yet seen and returns, so the
 * tab shows it again.
 */
public class MyGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_guide);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_guide));
        findViewById(R.id.guide_start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesMaganger.clearGuilded(MyGuideActivity.this, "GUIDE_MY");
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
