/*
 * Assigns AddFriendActivity's three annotated view fields from a root view, by default the
 * window's decor view, and clears them in unbind. A missing required id raises an exception. No
 * click listeners are attached here, so nextBtn's handler comes from the activity's initView.
 */
package cn.sylato.activity.my.friend;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

public class AddFriendActivity_ViewBinding implements Unbinder {
  private AddFriendActivity target;

  @UiThread
  public AddFriendActivity_ViewBinding(AddFriendActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddFriendActivity_ViewBinding(AddFriendActivity target, View source) {
    this.target = target;

    target.friendNameEt = Utils.findRequiredViewAsType(source, R.id.friend_name_et, "field 'friendNameEt'", EditText.class);
    target.nextBtn = Utils.findRequiredViewAsType(source, R.id.add_next_btn, "field 'nextBtn'", Button.class);
    target.scanBtn = Utils.findRequiredViewAsType(source, R.id.scan_ll, "field 'scanBtn'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddFriendActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.friendNameEt = null;
    target.nextBtn = null;
    target.scanBtn = null;
  }
}
