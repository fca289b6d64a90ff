/*
 * Binds the face_device_lv list view into FaceDeviceListActivity's deviceLv field, searching the
 * window's decor view when no source is given. unbind clears the field and throws if it is called
 * twice.
 */
package cn.sylato.activity.my.face;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

public class FaceDeviceListActivity_ViewBinding implements Unbinder {
  private FaceDeviceListActivity target;

  @UiThread
  public FaceDeviceListActivity_ViewBinding(FaceDeviceListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FaceDeviceListActivity_ViewBinding(FaceDeviceListActivity target, View source) {
    this.target = target;

    // Fails if the layout lacks face_device_lv or that view is not a ListView.
    target.deviceLv = Utils.findRequiredViewAsType(source, R.id.face_device_lv, "field 'deviceLv'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaceDeviceListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceLv = null;
  }
}
