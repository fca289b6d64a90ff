/*
 * Binds the views of OfflineSettingActivity. The constructor finds eight view ids under source,
 * checks each view's type and assigns it to the activity's matching public field. unbind() then
 * sets the same eight fields back to null. Binding must follow inflation on the UI thread, and
 * unbind() works once; a second call throws IllegalStateException.
 */
package com.cysatec.activity.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sylato.soliom.R;

public class OfflineSettingActivity_ViewBinding implements Unbinder {
    private OfflineSettingActivity target;

    @UiThread
    public OfflineSettingActivity_ViewBinding(OfflineSettingActivity target, View source) {
        this.target = target;

        target.shareTv = Utils.findRequiredViewAsType(source, R.id.share_tv, "field 'shareTv'", TextView.class);
        target.shareRl = Utils.findRequiredViewAsType(source, R.id.setting_share_rl, "field 'shareRl'", RelativeLayout.class);
        target.flowRl = Utils.findRequiredViewAsType(source, R.id.setting_flow_rl, "field 'flowRl'", RelativeLayout.class);
        // The setting_delete_rl id is bound as a Button, so the layout view with that id must be a
        // Button or a subclass of it. Otherwise binding fails with an exception naming deleteBtn.
        target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.setting_delete_rl, "field 'deleteBtn'", Button.class);
        target.uidTv = Utils.findRequiredViewAsType(source, R.id.uid_tv, "field 'uidTv'", TextView.class);
        target.iccidTv = Utils.findRequiredViewAsType(source, R.id.iccid_tv, "field 'iccidTv'", TextView.class);
        target.cloudRl = Utils.findRequiredViewAsType(source, R.id.setting_cloud_rl, "field 'cloudRl'", RelativeLayout.class);
        target.cloudTv = Utils.findRequiredViewAsType(source, R.id.cloud_tv, "field 'cloudTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is cleared before the fields are nulled, which is what makes a repeated call
        // detectable.
        OfflineSettingActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.shareTv = null;
        target.shareRl = null;
        target.flowRl = null;
        target.deleteBtn = null;
        target.uidTv = null;
        target.iccidTv = null;
        target.cloudRl = null;
        target.cloudTv = null;
    }
}
