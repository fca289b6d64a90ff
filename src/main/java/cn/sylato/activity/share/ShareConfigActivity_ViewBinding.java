/*
 * Binds the eight views of ShareConfigActivity's @BindView fields by id, looking them up in a
 * source view that defaults to the window's decor view, and nulls those fields again in unbind.
 */
package cn.sylato.activity.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

public class ShareConfigActivity_ViewBinding implements Unbinder {
  private ShareConfigActivity target;

  @UiThread
  public ShareConfigActivity_ViewBinding(ShareConfigActivity target) {
    // Binds against the whole window, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareConfigActivity_ViewBinding(ShareConfigActivity target, View source) {
    this.target = target;

    // Throws when the id is missing or the view has another type; the quoted field name is used in
    // that error message.
    target.shareAdminBtn = Utils.findRequiredViewAsType(source, R.id.share_admin_btn, "field 'shareAdminBtn'", LinearLayout.class);
    target.shareFamilyBtn = Utils.findRequiredViewAsType(source, R.id.share_family_btn, "field 'shareFamilyBtn'", LinearLayout.class);
    target.shareVisitorBtn = Utils.findRequiredViewAsType(source, R.id.share_visitor_btn, "field 'shareVisitorBtn'", LinearLayout.class);
    target.shareCustomBtn = Utils.findRequiredViewAsType(source, R.id.share_custom_btn, "field 'shareCustomBtn'", LinearLayout.class);
    target.shareNextBtn = Utils.findRequiredViewAsType(source, R.id.share_next_btn, "field 'shareNextBtn'", Button.class);
    target.shareAccountEt = Utils.findRequiredViewAsType(source, R.id.share_account_et, "field 'shareAccountEt'", EditText.class);
    target.shareUserTv = Utils.findRequiredViewAsType(source, R.id.share_user_tip, "field 'shareUserTv'", TextView.class);
    target.friendLv = Utils.findRequiredViewAsType(source, R.id.friend_lv, "field 'friendLv'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareConfigActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first lets the check above catch a repeated unbind.
    this.target = null;

    target.shareAdminBtn = null;
    target.shareFamilyBtn = null;
    target.shareVisitorBtn = null;
    target.shareCustomBtn = null;
    target.shareNextBtn = null;
    target.shareAccountEt = null;
    target.shareUserTv = null;
    target.friendLv = null;
  }
}
