/*
 * Holds the views of a camera's defence schedule screen: four time rows, each with a start and an
 * end field, seven week checkboxes, and the task list. onCreate only inflates the layout. The
 * fields are public so that a binder outside the class can set them.
 */
package com.cysatec.activity.settings;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;

/**
 * Defence schedule of a camera: the views DefenceSettingActivity_ViewBinding binds.
 */
public class DefenceSettingActivity extends BaseActivity {
    public RelativeLayout taskLl;
    public ListView taskLv;
    public TextView btnOk;
    public TextView startTimeTv1;
    public TextView endTimeTv1;
    public TextView startTimeTv2;
    public TextView endTimeTv2;
    public TextView startTimeTv3;
    public TextView endTimeTv3;
    public TextView startTimeTv4;
    public TextView endTimeTv4;
    /**
     * The checkboxes are numbered 1 to 7, one per suffix.
     */
    public CheckBox weekCb_1;
    public CheckBox weekCb_2;
    public CheckBox weekCb_3;
    public CheckBox weekCb_4;
    public CheckBox weekCb_5;
    public CheckBox weekCb_6;
    public CheckBox weekCb_7;
    public Button addBtn;
    public LinearLayout timeLl1;
    public LinearLayout timeLl2;
    public LinearLayout timeLl3;
    public LinearLayout timeLl4;
    public ImageView addTimeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, in the same order as the setup activity.
        setContentView(R.layout.activity_defence_setting);
        super.onCreate(savedInstanceState);
    }
}
