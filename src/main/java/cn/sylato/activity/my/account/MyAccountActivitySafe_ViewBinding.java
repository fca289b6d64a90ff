/*
 * Attaches a debounced click listener to the remove row of MyAccountActivitySafe that calls
 * gotoRemove, and removes it again in unbind. The row is looked up in the given view, or in the
 * window's decor view by default.
 */
package cn.sylato.activity.my.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

public class MyAccountActivitySafe_ViewBinding implements Unbinder {
    private MyAccountActivitySafe target;

    private View view2131231409;

    @UiThread
    public MyAccountActivitySafe_ViewBinding(MyAccountActivitySafe target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyAccountActivitySafe_ViewBinding(final MyAccountActivitySafe target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout has no remove row, naming gotoRemove in its
        // message.
        view = Utils.findRequiredView(source, R.id.remove_rl, "method 'gotoRemove'");
        view2131231409 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.gotoRemove();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MyAccountActivitySafe target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a repeated unbind fail at the null check.
        this.target = null;


        view2131231409.setOnClickListener(null);
        view2131231409 = null;
    }
}
