/*
 * Connects the list view and the empty-tip text view from the layout to the two fields of
 * BoxListActivity, looking them up under a given root view or the activity's decor view. unbind
 * clears both fields and can run only once.
 */
package cn.sylato.activity.adddevice.box;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

public class BoxListActivity_ViewBinding implements Unbinder {
  private BoxListActivity target;

  @UiThread
  public BoxListActivity_ViewBinding(BoxListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoxListActivity_ViewBinding(BoxListActivity target, View source) {
    this.target = target;

    target.boxLv = Utils.findRequiredViewAsType(source, R.id.box_lv, "field 'boxLv'", ExpandableListView.class);
    target.emptyTipTv = Utils.findRequiredViewAsType(source, R.id.empty_tip_tv, "field 'emptyTipTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoxListActivity target = this.target;
    // A second unbind throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.boxLv = null;
    target.emptyTipTv = null;
  }
}
