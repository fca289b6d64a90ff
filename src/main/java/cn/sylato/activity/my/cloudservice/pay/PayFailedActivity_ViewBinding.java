/*
 * Binds PayFailedActivity's back_btn and continue_btn into backBtn and contiuneBtn with
 * ButterKnife. It searches the window's decor view unless another root is passed, and unbind sets
 * both fields to null.
 */
package cn.sylato.activity.my.cloudservice.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

public class PayFailedActivity_ViewBinding implements Unbinder {
  private PayFailedActivity target;

  @UiThread
  public PayFailedActivity_ViewBinding(PayFailedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayFailedActivity_ViewBinding(PayFailedActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not a Button, so both fields are
    // non-null once the constructor returns.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", Button.class);
    target.contiuneBtn = Utils.findRequiredViewAsType(source, R.id.continue_btn, "field 'contiuneBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayFailedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.contiuneBtn = null;
  }
}
