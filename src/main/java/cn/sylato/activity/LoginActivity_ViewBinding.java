/*
 * Connects LoginActivity to its views. It looks up each required view by id, casts it into the
 * matching activity field, and gives the login button and the reset link debouncing click
 * listeners that call login() and goReset(). unbind reverses this by clearing the fields and
 * detaching the listeners, and it may run only once.
 */
package cn.sylato.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;
import cn.sylato.widget.EditTextDrawable;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View loginBtnClickView;

  private View resetPasswordClickView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.loginNameEdit = Utils.findRequiredViewAsType(source, R.id.login_name_edit, "field 'loginNameEdit'", EditText.class);
    target.loginPasswordEdit = Utils.findRequiredViewAsType(source, R.id.login_password_edit, "field 'loginPasswordEdit'", EditTextDrawable.class);
    // The clickable views are kept in fields so that unbind can detach their listeners later.
    view = Utils.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'login'");
    target.loginBtn = Utils.castView(view, R.id.login_btn, "field 'loginBtn'", Button.class);
    loginBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.find_password_tv, "field 'resetPasswordTv' and method 'goReset'");
    target.resetPasswordTv = Utils.castView(view, R.id.find_password_tv, "field 'resetPasswordTv'", TextView.class);
    resetPasswordClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goReset();
      }
    });
    target.savePasswordCb = Utils.findRequiredViewAsType(source, R.id.save_password_cb, "field 'savePasswordCb'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginNameEdit = null;
    target.loginPasswordEdit = null;
    target.loginBtn = null;
    target.resetPasswordTv = null;
    target.savePasswordCb = null;

    loginBtnClickView.setOnClickListener(null);
    loginBtnClickView = null;
    resetPasswordClickView.setOnClickListener(null);
    resetPasswordClickView = null;
  }
}
