package com.cysatec.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * Message dialogs with one button. The dialog last shown stays in {@link #dialog}.
 */
public class DialogHelper {
    private static DialogHelper instance;
    public AlertDialog dialog;

    public static synchronized DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    /**
     * Shows message with one button. A tap on the button closes the dialog, then calls
     * listener (which may be null).
     */
    public void showDialog(Context context, String message, String button, final View.OnClickListener listener) {
        final AlertDialog shown = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(button, null)
                .setCancelable(false)
                .create();
        dialog = shown;
        shown.show();
        shown.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
