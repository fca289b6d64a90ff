/*
 * Looks up the fragment's eight views by id in the inflated view and stores them in the fragment's
 * fields. unbind clears those fields again and can run only once per binding, because a second
 * call finds the target already null and throws.
 */
package com.cysatec.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

/**
 * Binds MainCameraFragment's views from the inflated p11 layout.
 */
public class MainCameraFragment_ViewBinding implements Unbinder {
  private MainCameraFragment target;

  @UiThread
  public MainCameraFragment_ViewBinding(MainCameraFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing or the view has
    // another type, so a layout mismatch shows up here rather than as a null later.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.homeBtn = Utils.findRequiredViewAsType(source, R.id.home_btn, "field 'homeBtn'", ImageView.class);
    target.rightIco = Utils.findRequiredViewAsType(source, R.id.right_ico, "field 'rightIco'", ImageView.class);
    target.addBtn = Utils.findRequiredViewAsType(source, R.id.addBtn, "field 'addBtn'", RelativeLayout.class);
    target.addNote = Utils.findRequiredViewAsType(source, R.id.add_note, "field 'addNote'", TextView.class);
    target.addTv = Utils.findRequiredViewAsType(source, R.id.add_tv, "field 'addTv'", TextView.class);
    target.loadPb = Utils.findRequiredViewAsType(source, R.id.load_pb, "field 'loadPb'", ProgressBar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is nulled before the views are cleared, so the
    // check above catches a repeated unbind.
    MainCameraFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.homeBtn = null;
    target.rightIco = null;
    target.addBtn = null;
    target.addNote = null;
    target.addTv = null;
    target.loadPb = null;
    target.swipeRefreshLayout = null;
  }
}
