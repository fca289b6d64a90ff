/*
 * Connects a RegisterValidateActivity to its layout. The constructor fills the code field, the
 * check button, the resend button and the tip text from a root view, and sends the two buttons'
 * clicks to validVerificationCode and getVerificationCode; unbind undoes this once.
 */
package cn.sylato.activity.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

public class RegisterValidateActivity_ViewBinding implements Unbinder {
  private RegisterValidateActivity target;

  /**
   * Both button views are also held here, so unbind can remove their listeners after clearing the
   * activity's fields.
   */
  private View validBtnView;

  private View sendValidBtnView;

  @UiThread
  public RegisterValidateActivity_ViewBinding(RegisterValidateActivity target) {
    // The single-argument form searches the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterValidateActivity_ViewBinding(final RegisterValidateActivity target,
      View source) {
    this.target = target;

    View view;
    target.regValidateEdit = Utils.findRequiredViewAsType(source, R.id.reg_validate_edit, "field 'regValidateEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.reg_validate_btn, "field 'validBtn' and method 'validVerificationCode'");
    target.validBtn = Utils.castView(view, R.id.reg_validate_btn, "field 'validBtn'", Button.class);
    validBtnView = view;
    // Clicks pass through ButterKnife's DebouncingOnClickListener, which suppresses rapid repeated
    // clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.validVerificationCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.reg_validate_count_btn, "field 'sendValidBtn' and method 'getVerificationCode'");
    target.sendValidBtn = Utils.castView(view, R.id.reg_validate_count_btn, "field 'sendValidBtn'", Button.class);
    sendValidBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getVerificationCode();
      }
    });
    target.mValidCode = Utils.findRequiredViewAsType(source, R.id.reg_validate_tip_tv, "field 'mValidCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterValidateActivity target = this.target;
    // Calling unbind twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.regValidateEdit = null;
    target.validBtn = null;
    target.sendValidBtn = null;
    target.mValidCode = null;

    // The listeners are removed so the button views no longer reference the activity.
    validBtnView.setOnClickListener(null);
    validBtnView = null;
    sendValidBtnView.setOnClickListener(null);
    sendValidBtnView = null;
  }
}
