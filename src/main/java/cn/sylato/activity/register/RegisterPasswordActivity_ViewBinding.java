/*
 * Connects a RegisterPasswordActivity to its layout: the constructor finds the two password fields
 * and the register button under a root view, stores them in the activity's fields and sends button
 * clicks to startDoRegister; unbind reverses that once.
 */
package cn.sylato.activity.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;
import cn.sylato.widget.EditTextDrawable;

public class RegisterPasswordActivity_ViewBinding implements Unbinder {
  private RegisterPasswordActivity target;

  /**
   * The button view is kept apart from the activity's registerBtn field so unbind can still detach
   * its click listener after nulling the activity's fields.
   */
  private View registerBtnView;

  @UiThread
  public RegisterPasswordActivity_ViewBinding(RegisterPasswordActivity target) {
    // With no root given, lookups search the activity window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterPasswordActivity_ViewBinding(final RegisterPasswordActivity target, View source) {
    this.target = target;

    target.regPasswordEdit = Utils.findRequiredViewAsType(source, R.id.reg_password_edit, "field 'regPasswordEdit'", EditTextDrawable.class);
    target.regRepeatPasswordEdit = Utils.findRequiredViewAsType(source, R.id.reg_repeat_password_edit, "field 'regRepeatPasswordEdit'", EditTextDrawable.class);
    View view;
    view = Utils.findRequiredView(source, R.id.register_btn, "field 'registerBtn' and method 'startDoRegister'");
    target.registerBtn = Utils.castView(view, R.id.register_btn, "field 'registerBtn'", Button.class);
    registerBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startDoRegister();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterPasswordActivity target = this.target;
    // A second unbind throws here, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.regPasswordEdit = null;
    target.regRepeatPasswordEdit = null;
    target.registerBtn = null;

    registerBtnView.setOnClickListener(null);
    registerBtnView = null;
  }
}
