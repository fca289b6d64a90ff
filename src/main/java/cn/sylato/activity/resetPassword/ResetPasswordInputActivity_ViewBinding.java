/*
 * Connects a ResetPasswordInputActivity to its layout: both password fields and the reset button
 * are looked up under a root view and stored in the activity, and button clicks go to
 * resetPassword; unbind clears them again.
 */
package cn.sylato.activity.resetPassword;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;
import cn.sylato.widget.EditTextDrawable;

public class ResetPasswordInputActivity_ViewBinding implements Unbinder {
  private ResetPasswordInputActivity target;

  /**
   * The button view is held apart from the activity's field so unbind can remove the click
   * listener after nulling the activity's references.
   */
  private View resetPasswordBtnView;

  @UiThread
  public ResetPasswordInputActivity_ViewBinding(ResetPasswordInputActivity target) {
    // Without a given root, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResetPasswordInputActivity_ViewBinding(final ResetPasswordInputActivity target,
      View source) {
    this.target = target;

    View view;
    target.passwordEt = Utils.findRequiredViewAsType(source, R.id.password_et, "field 'passwordEt'", EditTextDrawable.class);
    target.passwordConfirmEt = Utils.findRequiredViewAsType(source, R.id.password_confirm_et, "field 'passwordConfirmEt'", EditTextDrawable.class);
    // If no view has this id, the lookup throws, naming the field and method in its message.
    view = Utils.findRequiredView(source, R.id.reset_password_btn, "field 'passwordConfirmBtn' and method 'resetPassword'");
    target.passwordConfirmBtn = Utils.castView(view, R.id.reset_password_btn, "field 'passwordConfirmBtn'", Button.class);
    resetPasswordBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetPassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPasswordInputActivity target = this.target;
    // Only one unbind is allowed; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.passwordEt = null;
    target.passwordConfirmEt = null;
    target.passwordConfirmBtn = null;

    resetPasswordBtnView.setOnClickListener(null);
    resetPasswordBtnView = null;
  }
}
