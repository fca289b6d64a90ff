package cn.sylato.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;

/**
 * Home screen of the maintenance tool build, opened by login with the account's "level".
 */
public class MToolMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_mtool_main);
        super.onCreate(savedInstanceState);
        int level = getIntent().getIntExtra("level", 0);
        TextView levelTv = findViewById(R.id.level_tv);
        levelTv.setText(String.format(getString(R.string.mtool_level), level));
    }
}
