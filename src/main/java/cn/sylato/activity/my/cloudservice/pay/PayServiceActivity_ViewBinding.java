/*
 * Fills five view fields of a PayServiceActivity from a view tree, by default the window's decor
 * view, and clears them again on unbind. Each lookup is required, so a missing ID or a wrong view
 * type fails at binding time. unbind may run only once; a second call throws.
 */
package cn.sylato.activity.my.cloudservice.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

/**
 * Binds the product list, the Open button, the pay record link, the camera name and the free
 * trial note. All must be in the layout.
 */
public class PayServiceActivity_ViewBinding implements Unbinder {
  private PayServiceActivity target;

  @UiThread
  public PayServiceActivity_ViewBinding(PayServiceActivity target) {
    // Binding against the decor view needs setContentView to have run already, or the lookups find
    // nothing.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayServiceActivity_ViewBinding(PayServiceActivity target, View source) {
    this.target = target;

    target.serviceLv = Utils.findRequiredViewAsType(source, R.id.service_lv, "field 'serviceLv'", ExpandableListView.class);
    target.openBtn = Utils.findRequiredViewAsType(source, R.id.open_btn, "field 'openBtn'", Button.class);
    target.rightTv = Utils.findRequiredViewAsType(source, R.id.right_tv, "field 'rightTv'", TextView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.freeTv = Utils.findRequiredViewAsType(source, R.id.free_tv, "field 'freeTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayServiceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind finds null and throws.
    this.target = null;

    target.serviceLv = null;
    target.openBtn = null;
    target.rightTv = null;
    target.nameTv = null;
    target.freeTv = null;
  }
}
