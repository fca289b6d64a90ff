/*
 * Generated ButterKnife binding for TicketFragment. It makes a debounced tap on the bound root
 * view call dismiss, and unbind removes that listener.
 */
package cn.sylato.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

public class TicketFragment_ViewBinding implements Unbinder {
  private TicketFragment target;

  private View viewSource;

  @UiThread
  public TicketFragment_ViewBinding(final TicketFragment fragment, View source) {
    target = fragment;

    viewSource = source;
    viewSource.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.dismiss();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // A second unbind throws, because the null target marks the binding as already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewSource.setOnClickListener(null);
    viewSource = null;
  }
}
