/*
 * Looks up ShareListActivity's four annotated views by id, assigns them to its public fields, and
 * clears them again on unbind. Each lookup throws an exception naming the field if the view is
 * missing or of another type. unbind can run once; after that, a second call throws.
 */
package cn.sylato.activity.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

public class ShareListActivity_ViewBinding implements Unbinder {
  private ShareListActivity target;

  @UiThread
  public ShareListActivity_ViewBinding(ShareListActivity target) {
    // Without a given root view, views are searched from the activity window's decor view, so the
    // layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareListActivity_ViewBinding(ShareListActivity target, View source) {
    this.target = target;

    target.shareBtn = Utils.findRequiredViewAsType(source, R.id.share_btn, "field 'shareBtn'", Button.class);
    target.shareLv = Utils.findRequiredViewAsType(source, R.id.shared_lv, "field 'shareLv'", ListView.class);
    target.deviceNameTv = Utils.findRequiredViewAsType(source, R.id.device_name_tv, "field 'deviceNameTv'", TextView.class);
    target.sharedTv = Utils.findRequiredViewAsType(source, R.id.shared_tv, "field 'sharedTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shareBtn = null;
    target.shareLv = null;
    target.deviceNameTv = null;
    target.sharedTv = null;
  }
}
