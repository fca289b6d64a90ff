package cn.sylato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.sylato.bean.FileInfo;
import cn.sylato.fragment.CloudFragment;
import cn.sylato.soliom.R;

import com.cysatec.event.LiveCloudNotifier;

/**
 * One camera's cloud tab ("uid" extra): its recordings and events (CloudFragment). A recording
 * chosen there is played here.
 */
public class LiveEventActivity extends FragmentActivity implements LiveCloudNotifier.Listener {
    private CloudFragment cloudFragment;

    public String getUid() {
        return getIntent().getStringExtra("uid");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_event);
        cloudFragment = new CloudFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.live_event_fl, cloudFragment).commit();
        LiveCloudNotifier.getInstance().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // the fragment's title bar exists once it is started: its back button closes the tab
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        cloudFragment.leftLL.setOnClickListener(back);
        cloudFragment.back.setOnClickListener(back);
        // its calendar and edit buttons (shown on the recordings tab) are the cloud list's
        cloudFragment.rightImg.setOnClickListener(cloudFragment.cloudListFragment);
        cloudFragment.deleteLL.setOnClickListener(cloudFragment.cloudListFragment);
    }

    @Override
    protected void onDestroy() {
        LiveCloudNotifier.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void OnLiveCloudVideoFileCallback(FileInfo fileInfo) {
        Intent intent = new Intent(this, Mp4PlayActivity.class);
        intent.putExtra("dev_uid", fileInfo.getUid());
        intent.putExtra("path", fileInfo.getFileLocatPath());
        intent.putExtra("fileDate", fileInfo.getRecordTime());
        startActivity(intent);
    }
}
