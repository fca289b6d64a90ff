/*
 * Binds MyAccountActivity's views with ButterKnife. The constructor fills two text fields and two
 * image fields, and attaches debounced click handlers that forward taps on the QR code image, the
 * avatar image, the safe row and the edit button to the activity's methods. Each clicked view is
 * kept in a field so that unbind can detach its listener.
 */
package cn.sylato.activity.my.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

public class MyAccountActivity_ViewBinding implements Unbinder {
  private MyAccountActivity target;

  /**
   * Holds the view behind account_qrcode_img so unbind can clear its listener; the next three
   * fields do the same for the avatar image, the safe row and the edit button.
   */
  private View view2131230748;

  private View view2131230747;

  private View view2131231466;

  private View view2131231009;

  @UiThread
  public MyAccountActivity_ViewBinding(MyAccountActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyAccountActivity_ViewBinding(final MyAccountActivity target, View source) {
    this.target = target;

    View view;
    target.userNameTv = Utils.findRequiredViewAsType(source, R.id.username_tv, "field 'userNameTv'", TextView.class);
    target.accountBindTv = Utils.findRequiredViewAsType(source, R.id.my_account_tv, "field 'accountBindTv'", TextView.class);
    // One lookup serves both the field and the click handler, so the message names both; a missing
    // id throws here rather than leaving the field null.
    view = Utils.findRequiredView(source, R.id.account_qrcode_img, "field 'qrcode_img' and method 'showFriendQrcode'");
    target.qrcode_img = Utils.castView(view, R.id.account_qrcode_img, "field 'qrcode_img'", ImageView.class);
    view2131230748 = view;
    // The debounced listener drops repeat clicks until the main thread re-enables clicks, so a
    // fast double tap calls showFriendQrcode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showFriendQrcode();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_logo_img, "field 'faceImg' and method 'upload'");
    target.faceImg = Utils.castView(view, R.id.account_logo_img, "field 'faceImg'", ImageView.class);
    view2131230747 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.upload();
      }
    });
    view = Utils.findRequiredView(source, R.id.safe_rl, "method 'gotoSafe'");
    view2131231466 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoSafe();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_btn, "method 'gotoEdit'");
    view2131231009 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoEdit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyAccountActivity target = this.target;
    // Only one unbind is allowed; the first call clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userNameTv = null;
    target.accountBindTv = null;
    target.qrcode_img = null;
    target.faceImg = null;

    // Each anonymous listener holds the activity, so removing the listeners stops the views from
    // keeping it reachable.
    view2131230748.setOnClickListener(null);
    view2131230748 = null;
    view2131230747.setOnClickListener(null);
    view2131230747 = null;
    view2131231466.setOnClickListener(null);
    view2131231466 = null;
    view2131231009.setOnClickListener(null);
    view2131231009 = null;
  }
}
