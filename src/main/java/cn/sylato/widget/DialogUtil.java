package cn.sylato.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {

    /**
     * Shows a spinning wait dialog with the given message and returns it, so the caller can
     * show it again or dismiss it.
     */
    public ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
