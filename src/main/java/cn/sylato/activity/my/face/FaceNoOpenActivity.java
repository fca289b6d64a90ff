/*
 * Shows the fixed activity_face_noopen screen and registers itself with ActivityManager, setting
 * the layout before super.onCreate.
 */
package cn.sylato.activity.my.face;

import android.os.Bundle;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;

public class FaceNoOpenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(FaceNoOpenActivity.this);
        setContentView(R.layout.activity_face_noopen);
        super.onCreate(savedInstanceState);

    }


}
