/*
 * Wires RegisterEmailActivity to its layout: each field is looked up by id and assigned, and taps
 * on the captcha image and the register button call getValidCode and goNextStep. unbind undoes
 * this, clearing the fields and listeners; it may be called once only.
 */
package cn.sylato.activity.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;
import cn.sylato.widget.EditTextDrawable;

public class RegisterEmailActivity_ViewBinding implements Unbinder {
  private RegisterEmailActivity target;

  private View codeImgView;
  private View registerBtnView;

  @UiThread
  public RegisterEmailActivity_ViewBinding(RegisterEmailActivity target) {
    // Uses the window's decor view as the root to search for views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterEmailActivity_ViewBinding(final RegisterEmailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // change shows up at bind time.
    target.regPasswordEdit = Utils.findRequiredViewAsType(source, R.id.reg_password_edit, "field 'regPasswordEdit'", EditTextDrawable.class);
    target.regRepeatPasswordEdit = Utils.findRequiredViewAsType(source, R.id.reg_repeat_password_edit, "field 'regRepeatPasswordEdit'", EditTextDrawable.class);
    target.regValidateEdit = Utils.findRequiredViewAsType(source, R.id.reg_validate_edit, "field 'regValidateEdit'", EditText.class);
    target.refreshBtn = Utils.findRequiredViewAsType(source, R.id.refresh_tv, "field 'refreshBtn'", TextView.class);
    // One lookup serves both the codeImg field and its click listener.
    view = Utils.findRequiredView(source, R.id.code_img, "field 'codeImg' and method 'getValidCode'");
    target.codeImg = Utils.castView(view, R.id.code_img, "field 'codeImg'", ImageView.class);
    codeImgView = view;
    // DebouncingOnClickListener drops a second click that arrives before the main thread resets
    // it, so a fast double tap runs the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getValidCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_btn, "method 'goNextStep'");
    registerBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goNextStep();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterEmailActivity target = this.target;
    // A second call throws because target was already nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.regPasswordEdit = null;
    target.regRepeatPasswordEdit = null;
    target.regValidateEdit = null;
    target.refreshBtn = null;
    target.codeImg = null;

    // Listeners are removed so the views no longer hold a reference back to the activity.
    codeImgView.setOnClickListener(null);
    codeImgView = null;
    registerBtnView.setOnClickListener(null);
    registerBtnView = null;
  }
}
