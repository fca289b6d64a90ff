/*
 * Binds ResetPasswordSendMail's OK button: the constructor looks up ok_btn in the given view tree,
 * stores it in okBtn and routes its clicks to gotoLogin. unbind reverses this by clearing the
 * field and listener, and it may run only once because target is nulled on the first call.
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

public class ResetPasswordSendMail_ViewBinding implements Unbinder {
  private ResetPasswordSendMail target;

  private View okBtnView;

  @UiThread
  public ResetPasswordSendMail_ViewBinding(ResetPasswordSendMail target) {
    // Without an explicit root, the activity's window decor view is searched, so the layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResetPasswordSendMail_ViewBinding(final ResetPasswordSendMail target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if ok_btn is absent; the text names the field and method for that
    // error message.
    view = Utils.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'gotoLogin'");
    target.okBtn = Utils.castView(view, R.id.ok_btn, "field 'okBtn'", Button.class);
    okBtnView = view;
    // DebouncingOnClickListener is used so rapid repeated taps are suppressed instead of calling
    // gotoLogin twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoLogin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPasswordSendMail target = this.target;
    // A second unbind throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.okBtn = null;

    // The listener is removed so the button no longer holds a reference back to the activity.
    okBtnView.setOnClickListener(null);
    okBtnView = null;
  }
}
