/*
 * Binds the views of AddCameraWifiActivity into its public fields and clears them again on unbind.
 */
package cn.sylato.activity.adddevice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;
import cn.sylato.widget.EditTextDrawable;

public class AddCameraWifiActivity_ViewBinding implements Unbinder {
  private AddCameraWifiActivity target;

  @UiThread
  public AddCameraWifiActivity_ViewBinding(AddCameraWifiActivity target) {
    // Uses the window's decor view as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddCameraWifiActivity_ViewBinding(AddCameraWifiActivity target, View source) {
    this.target = target;

    // Each lookup fails at once if the view is missing or has another type; the string names the
    // field in that error.
    target.edtSSID = Utils.findRequiredViewAsType(source, R.id.edtSSID, "field 'edtSSID'", EditText.class);
    target.edtKEY = Utils.findRequiredViewAsType(source, R.id.edtKey, "field 'edtKEY'", EditTextDrawable.class);
    target.moreBtn = Utils.findRequiredViewAsType(source, R.id.more_btn, "field 'moreBtn'", TextView.class);
    target.btnSonic = Utils.findRequiredViewAsType(source, R.id.btnSonic, "field 'btnSonic'", TextView.class);
    target.btnQr = Utils.findRequiredViewAsType(source, R.id.btnQr, "field 'btnQr'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddCameraWifiActivity target = this.target;
    // A second unbind throws instead of clearing the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled.
    this.target = null;

    target.edtSSID = null;
    target.edtKEY = null;
    target.moreBtn = null;
    target.btnSonic = null;
    target.btnQr = null;
  }
}
