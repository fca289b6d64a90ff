/*
 * Connects FaceListActivity's annotated fields and click handler to views found under a root view,
 * and undoes that in unbind. The one-argument constructor uses the window's decor view as the
 * root. Lookups of required views throw if an id is absent. Both face_add_btn and face_add_btn2
 * call gotoAddFace through DebouncingOnClickListener, which ignores further clicks that arrive in
 * quick succession.
 */
package cn.sylato.activity.my.face;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

public class FaceListActivity_ViewBinding implements Unbinder {
  private FaceListActivity target;

  /**
   * Kept so unbind can remove the click listeners; face_add_btn2 has no field in the activity.
   */
  private View addBtnView;
  private View addBtn2View;

  @UiThread
  public FaceListActivity_ViewBinding(FaceListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FaceListActivity_ViewBinding(final FaceListActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.face_add_btn, "field 'addBtn' and method 'gotoAddFace'");
    target.addBtn = Utils.castView(view, R.id.face_add_btn, "field 'addBtn'", Button.class);
    addBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoAddFace();
      }
    });
    target.faceLv = Utils.findRequiredViewAsType(source, R.id.face_lv, "field 'faceLv'", ListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.MyprogressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.face_add_btn2, "method 'gotoAddFace'");
    addBtn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoAddFace();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FaceListActivity target = this.target;
    // unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addBtn = null;
    target.faceLv = null;
    target.progressBar = null;

    addBtnView.setOnClickListener(null);
    addBtnView = null;
    addBtn2View.setOnClickListener(null);
    addBtn2View = null;
  }
}
