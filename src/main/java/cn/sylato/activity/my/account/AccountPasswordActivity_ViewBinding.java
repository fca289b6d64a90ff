/*
 * Connects AccountPasswordActivity's annotated fields and click handler to its views. The
 * constructor looks up the three password fields and the modify button in the given view tree, and
 * unbind releases them again. Binding must happen before the activity reads those fields, and
 * unbind can succeed only once.
 */
package cn.sylato.activity.my.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

public class AccountPasswordActivity_ViewBinding implements Unbinder {
    private AccountPasswordActivity target;

    private View view2131231233;

    @UiThread
    public AccountPasswordActivity_ViewBinding(AccountPasswordActivity target) {
        // The one-argument form searches the activity window's decor view, which holds the whole
        // content layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AccountPasswordActivity_ViewBinding(final AccountPasswordActivity target, View source) {
        this.target = target;

        View view;
        target.oldPwdEt = Utils.findRequiredViewAsType(source, R.id.old_pwd_et, "field 'oldPwdEt'", EditText.class);
        target.newPwdEt = Utils.findRequiredViewAsType(source, R.id.new_pwd_et, "field 'newPwdEt'", EditText.class);
        target.confirmEt = Utils.findRequiredViewAsType(source, R.id.confirm_pwd_et, "field 'confirmEt'", EditText.class);
        view = Utils.findRequiredView(source, R.id.modify_btn, "method 'modifyPassword'");
        view2131231233 = view;
        // DebouncingOnClickListener forwards a click to modifyPassword and ignores further clicks
        // until it re-enables itself on the main thread.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.modifyPassword();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AccountPasswordActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.oldPwdEt = null;
        target.newPwdEt = null;
        target.confirmEt = null;

        // Removing the listener keeps the button from holding on to the activity after unbinding.
        view2131231233.setOnClickListener(null);
        view2131231233 = null;
    }
}
