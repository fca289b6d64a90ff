/*
 * Wires the remove button of MyAccountActivityRemove to removeAccount when constructed and
 * detaches it again in unbind. No fields are bound, because the activity declares no bound views.
 */
package cn.sylato.activity.my.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

public class MyAccountActivityRemove_ViewBinding implements Unbinder {
    private MyAccountActivityRemove target;

    private View view2131231408;

    @UiThread
    public MyAccountActivityRemove_ViewBinding(MyAccountActivityRemove target) {
        // Without an explicit root, the activity window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyAccountActivityRemove_ViewBinding(final MyAccountActivityRemove target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout has no remove button.
        view = Utils.findRequiredView(source, R.id.remove_btn, "method 'removeAccount'");
        view2131231408 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.removeAccount();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MyAccountActivityRemove target = this.target;
        // unbind works only once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        view2131231408.setOnClickListener(null);
        view2131231408 = null;
    }
}
