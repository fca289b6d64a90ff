/*
 * Shows a two-tab screen in which a segmented radio group swaps a cloud list and an event list
 * into the same frame container, and each list gets the uid read from the hosting
 * LiveEventActivity. onCreateView reads the uid and calls init, which finds the header views and
 * creates both child fragments once per view. onActivityCreated then checks the first tab, and
 * that change runs onCheckedChanged, so the cloud list appears first. Every later tab change
 * replaces the container's content and shows or hides the header's delete and right-image
 * controls.
 */
package cn.sylato.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.sylato.activity.LiveEventActivity;
import cn.sylato.base.BaseFragment;
import cn.sylato.soliom.R;

import com.cysatec.fragment.CloudListFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

public class CloudFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    private SegmentedGroup mSegmentedGroup;
    private RadioButton radioButtonOne;
    private RadioButton radioButtonTwo;
    public CloudListFragment cloudListFragment;
    private LiveEventListFragment eventListFragment;


    /**
     * Read from the host activity in onCreateView and passed under the argument key "uid" to
     * whichever child fragment is shown.
     */
    private String uid;
    public ImageView deleteImg;
    public LinearLayout deleteLL;
    public ImageView rightImg;
    public LinearLayout leftLL;
    public ImageView back;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.activity_event, null);
        // The cast requires the host to be a LiveEventActivity; any other host throws
        // ClassCastException here.
        uid= ((LiveEventActivity)getActivity()).getUid();
        Log.d("guo..oss","CloudFragment ..uid."+uid);
        init(layout);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after init has registered this fragment as the group's listener, so checking the
        // first button fires onCheckedChanged and commits the first cloud list transaction.
        radioButtonOne.setChecked(true);
        super.onActivityCreated(savedInstanceState);
    }
    private void init(View layout) {
        deleteImg= layout.findViewById(R.id.back);
        deleteLL= layout.findViewById(R.id.left_ll);

        rightImg= layout.findViewById(R.id.right_image);
        rightImg.setBackgroundResource(R.mipmap.com_rili);

        leftLL= layout.findViewById(R.id.left2_ll);
        back= layout.findViewById(R.id.back2);
        // the two tabs switch between the cloud list and the event list fragment
        cloudListFragment = new CloudListFragment();
        eventListFragment = new LiveEventListFragment();

        mSegmentedGroup = layout.findViewById(R.id.mSegmentedGroup);
        radioButtonOne = layout.findViewById(R.id.radioButtonOne);
        radioButtonTwo = layout.findViewById(R.id.radioButtonTwo);

        mSegmentedGroup.setTintColor(getResources().getColor(R.color.theme_color));
        mSegmentedGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.radioButtonOne://視頻列表
                deleteLL.setVisibility(View.VISIBLE);
                rightImg.setVisibility(View.VISIBLE);

                // A fresh arguments Bundle carrying the current uid is set on the reused fragment
                // before each replace.
                FragmentTransaction mFragmentTransaction1 = getChildFragmentManager().beginTransaction();
                Bundle bundle1 = new Bundle();
                bundle1.putString("uid", uid);
                cloudListFragment.setArguments(bundle1);
                mFragmentTransaction1.replace(R.id.foundFrameLayout, cloudListFragment);
                mFragmentTransaction1.commit();
                break;
            case R.id.radioButtonTwo://事件列表
                // The event tab shows neither the left delete area nor the right image; the cloud
                // tab makes both visible again.
                deleteLL.setVisibility(View.GONE);
                rightImg.setVisibility(View.GONE);


                FragmentTransaction mFragmentTransaction2 = getChildFragmentManager().beginTransaction();
                Bundle bundle2 = new Bundle();
                bundle2.putString("uid", uid);
                eventListFragment.setArguments(bundle2);
                mFragmentTransaction2.replace(R.id.foundFrameLayout, eventListFragment);
                mFragmentTransaction2.commit();
                break;
        }
    }
}
