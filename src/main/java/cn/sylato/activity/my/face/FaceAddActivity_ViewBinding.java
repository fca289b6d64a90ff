/*
 * Binds FaceAddActivity's four views into its fields and routes taps on the photo and add buttons
 * to addPhoto and uploadFace. The constructor fills the fields from a source view. unbind clears
 * the fields and listeners and may run only once per binding.
 */
package cn.sylato.activity.my.face;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

public class FaceAddActivity_ViewBinding implements Unbinder {
  private FaceAddActivity target;

  private View addPhotoBtnView;

  private View addFaceBtnView;

  @UiThread
  public FaceAddActivity_ViewBinding(FaceAddActivity target) {
    // With no source view given, the window's decor view is searched, so setContentView must have
    // run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FaceAddActivity_ViewBinding(final FaceAddActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming the field and method from this description when
    // the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.add_phone_btn, "field 'addPhotoBtn' and method 'addPhoto'");
    target.addPhotoBtn = Utils.castView(view, R.id.add_phone_btn, "field 'addPhotoBtn'", ImageView.class);
    // The view is kept so unbind can remove its listener.
    addPhotoBtnView = view;
    // DebouncingClickListener drops rapid repeat clicks, so a double tap does not run addPhoto
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addPhoto();
      }
    });
    target.faceNameEt = Utils.findRequiredViewAsType(source, R.id.face_name_et, "field 'faceNameEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.add_face_btn, "field 'addFaceBtn' and method 'uploadFace'");
    target.addFaceBtn = Utils.castView(view, R.id.add_face_btn, "field 'addFaceBtn'", Button.class);
    addFaceBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadFace();
      }
    });
    target.mRingProgressBar = Utils.findRequiredViewAsType(source, R.id.ring_progress_bar, "field 'mRingProgressBar'", RingProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaceAddActivity target = this.target;
    // A second unbind throws, since the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addPhotoBtn = null;
    target.faceNameEt = null;
    target.addFaceBtn = null;
    target.mRingProgressBar = null;

    addPhotoBtnView.setOnClickListener(null);
    addPhotoBtnView = null;
    addFaceBtnView.setOnClickListener(null);
    addFaceBtnView = null;
  }
}
