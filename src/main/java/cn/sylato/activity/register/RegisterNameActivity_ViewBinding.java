/*
 * Binds RegisterNameActivity's three annotated fields to views in a given root and routes clicks
 * on the two buttons to goNextStep and goLogin through debouncing listeners. unbind undoes both
 * and may run only once.
 */
package cn.sylato.activity.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

public class RegisterNameActivity_ViewBinding implements Unbinder {
  private RegisterNameActivity target;

  private View regBtnView;

  private View regLoginBtnView;

  @UiThread
  public RegisterNameActivity_ViewBinding(RegisterNameActivity target) {
    // With no root given, the activity window's decor view is searched, which covers the whole
    // content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterNameActivity_ViewBinding(final RegisterNameActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or wrong view type throws, and the message names the field, and the method
    // where one applies.
    target.regNameEdit = Utils.findRequiredViewAsType(source, R.id.reg_name_edit, "field 'regNameEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.reg_name_btn, "field 'regBtn' and method 'goNextStep'");
    target.regBtn = Utils.castView(view, R.id.reg_name_btn, "field 'regBtn'", Button.class);
    // The button views are kept so unbind can detach their listeners even after the activity's
    // fields are cleared.
    regBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goNextStep();
      }
    });
    view = Utils.findRequiredView(source, R.id.reg_login_btn, "field 'regLoginBtn' and method 'goLogin'");
    target.regLoginBtn = Utils.castView(view, R.id.reg_login_btn, "field 'regLoginBtn'", Button.class);
    regLoginBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goLogin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterNameActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.regNameEdit = null;
    target.regBtn = null;
    target.regLoginBtn = null;

    // Clearing the listeners drops their captured reference to the activity.
    regBtnView.setOnClickListener(null);
    regBtnView = null;
    regLoginBtnView.setOnClickListener(null);
    regLoginBtnView = null;
  }
}
