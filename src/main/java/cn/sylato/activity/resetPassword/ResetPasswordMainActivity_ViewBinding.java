/*
 * Connects the password reset screen to the view pager in its layout and releases it again. The
 * constructors look up viewpager_content in the given view tree and store it in the screen's
 * viewPager field; the one-argument form searches the window's decor view, so the content view
 * must already be set.
 */
package cn.sylato.activity.resetPassword;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

public class ResetPasswordMainActivity_ViewBinding implements Unbinder {
  private ResetPasswordMainActivity target;

  @UiThread
  public ResetPasswordMainActivity_ViewBinding(ResetPasswordMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResetPasswordMainActivity_ViewBinding(ResetPasswordMainActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager_content, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPasswordMainActivity target = this.target;
    // unbind works once: a second call throws, and after the first call viewPager is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
