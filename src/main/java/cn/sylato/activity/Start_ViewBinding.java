/*
 * Connects Start to its layout: it looks up each bound view by id, casts it to the field's type
 * and stores it on the activity. It also wires the Next and login buttons to goNextStep and
 * goLogin through debounced click listeners. unbind reverses this by clearing the fields and
 * removing the two listeners; it can run only once.
 */
package cn.sylato.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

public class Start_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private Start target;

  /**
   * These two views are kept so unbind can remove the click listeners it set.
   */
  private View regBtnView;
  private View regLoginBtnView;

  @UiThread
  public Start_ViewBinding(Start target) {
    // Uses the window's decor view as the root to search, so all ids are looked up in the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Start_ViewBinding(final Start target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.reg_name_btn, "field 'regBtn' and method 'goNextStep'");
    target.regBtn = Utils.castView(view, R.id.reg_name_btn, "field 'regBtn'", Button.class);
    regBtnView = view;
    // DebouncingOnClickListener ignores a second tap that arrives before the first has been
    // handled, so a double tap does not start the next screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goNextStep();
      }
    });
    view = Utils.findRequiredView(source, R.id.reg_login_btn, "field 'regLoginBtn' and method 'goLogin'");
    target.regLoginBtn = Utils.castView(view, R.id.reg_login_btn, "field 'regLoginBtn'", TextView.class);
    regLoginBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goLogin();
      }
    });
    target.protocolTv = Utils.findRequiredViewAsType(source, R.id.protocol_tv, "field 'protocolTv'", TextView.class);
    target.protocolCb = Utils.findRequiredViewAsType(source, R.id.show_protocol_cb, "field 'protocolCb'", CheckBox.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Start target = this.target;
    // A second unbind throws instead of clearing an already-released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.regBtn = null;
    target.regLoginBtn = null;
    target.protocolTv = null;
    target.protocolCb = null;
    target.webView = null;

    regBtnView.setOnClickListener(null);
    regBtnView = null;
    regLoginBtnView.setOnClickListener(null);
    regLoginBtnView = null;
  }
}
