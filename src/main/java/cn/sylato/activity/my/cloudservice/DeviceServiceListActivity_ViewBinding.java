/*
 * Binds DeviceServiceListActivity's device_lv ListView into its deviceLv field with ButterKnife,
 * searching the window's decor view by default, and clears that field on unbind.
 */
package cn.sylato.activity.my.cloudservice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

public class DeviceServiceListActivity_ViewBinding implements Unbinder {
  private DeviceServiceListActivity target;

  @UiThread
  public DeviceServiceListActivity_ViewBinding(DeviceServiceListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceServiceListActivity_ViewBinding(DeviceServiceListActivity target, View source) {
    this.target = target;

    // A layout without device_lv throws here instead of leaving deviceLv null.
    target.deviceLv = Utils.findRequiredViewAsType(source, R.id.device_lv, "field 'deviceLv'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceServiceListActivity target = this.target;
    // unbind works once; a second call throws because the first set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceLv = null;
  }
}
