package cn.sylato.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.User;
import cn.sylato.fragment.MyFragment;
import cn.sylato.fragment.PhotoFragment;
import cn.sylato.manager.UserManager;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.ActivityManager;
import cn.sylato.widget.MainTabBar;

import com.cysatec.fragment.CloudListFragment;
import com.cysatec.fragment.MainCameraFragment;

/**
 * The home screen after login: the tab bar switches between the cameras, the cloud recordings,
 * the photos kept on the phone and the account.
 */
public class MainActivity extends FragmentActivity {
    private static final String TAG = "dev..MainActivity";
    private static final int[] TABS = {R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4};

    public MainTabBar mTabBar;
    /** Whether the account tab shows its badge. */
    public boolean isShowBadge = false;
    public MainCameraFragment cameraFragment;
    public CloudListFragment cloudSaveVideoListFragment;
    public PhotoFragment photoFragment;
    public MyFragment myFragment;
    private Fragment[] fragments;
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_main);
        mTabBar = findViewById(R.id.main_tab_bar);
        TextView userTv = findViewById(R.id.main_user_tv);
        userTv.setText(String.format(getString(R.string.main_signed_in), new ActivityHelper(this).getConfig("LAST_USER_NAME")));

        // each home screen gets its own camera tab; the shared instance marks it for MyFragment
        MainCameraFragment.instance = null;
        cameraFragment = MainCameraFragment.getInstance();
        cloudSaveVideoListFragment = new CloudListFragment();
        photoFragment = new PhotoFragment();
        myFragment = new MyFragment();
        fragments = new Fragment[]{cameraFragment, cloudSaveVideoListFragment, photoFragment, myFragment};
        for (int i = 0; i < TABS.length; i++) {
            final int index = i;
            findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        // the first three are added at once, the two not shown hidden: the cloud tab must exist
        // before the camera list arrives; the my tab is added when first shown, so that its face
        // row reflects the cameras the list loaded
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length - 1; i++) {
            ft.add(R.id.main_content, fragments[i]);
            if (i > 0) {
                ft.hide(fragments[i]);
            }
        }
        ft.commitNowAllowingStateLoss();
        selectTab(0);
        // after login the camera tab itself asks for the relay boxes and families only (and for
        // the cameras on Oppo); the cameras are asked for here
        if (getIntent().getBooleanExtra("isFormLogin", false) && !UbiaApplication.isOppo()) {
            cameraFragment.loadDevices();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pending share invitations are asked for each time the home screen comes back
        if (cameraFragment.isAdded()) {
            cameraFragment.checkVerifyShareDevice(this);
        }
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Shows the fragment of tab index (0 cameras, 1 cloud, 2 photos, 3 my) and hides the one
     * shown before (the my tab is added the first time); the photos are read again each time
     * their tab is chosen.
     */
    public void selectTab(int index) {
        if (index == currentTab) {
            return;
        }
        Log.d(TAG, "selectTab " + index);
        if (currentTab >= 0) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction().hide(fragments[currentTab]);
            if (fragments[index].isAdded()) {
                ft.show(fragments[index]);
            } else {
                ft.add(R.id.main_content, fragments[index]);
            }
            ft.commitNowAllowingStateLoss();
        }
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TABS[i]).setSelected(i == index);
        }
        currentTab = index;
        if (index == 2) {
            photoFragment.loadPhoto();
        }
    }

    public MainTabBar getTabbar() {
        return mTabBar;
    }

    /**
     * Signs the user out: the stored token is dropped, the account and a remembered password
     * stay for the next login.
     */
    public static void logoutBack() {
        User user = UserManager.getInstance().getUser();
        user.setUserToken(null);
        user.setUserTokenSecret(null);
        UserManager.getInstance().setUser(user);
    }
}
