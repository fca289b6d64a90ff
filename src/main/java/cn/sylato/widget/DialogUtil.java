/*
 * Builds and shows the app's dialogs: delete confirmations, a wait spinner, tips, yes/no and
 * settings prompts, and a QR code. Each method shows its dialog at once and returns it so the
 * caller can dismiss it later. Answers come back through a DialogCallback, whose commit variants
 * and cancel are tied to buttons as each method sets them. The single instance holds no state, so
 * each dialog depends only on the Context and arguments it is given.
 */
package cn.sylato.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import cn.sylato.soliom.R;

public class DialogUtil {
    private static DialogUtil instance;

    /**
     * Answer of a dialog: commit(String) carries the dialog's input, commit() a plain yes.
     */
    public interface DialogCallback {
        void commit(String result);

        void commit();

        void cancel();
    }

    public static synchronized DialogUtil getInstance() {
        if (instance == null) {
            instance = new DialogUtil();
        }
        return instance;
    }

    /**
     * Asks before deleting a camera (type 0) or a relay box (type 1). The owner of a camera may
     * also clear its cloud recordings: commit gets "1" when that box is ticked, else "0".
     */
    public AlertDialog deleteDeviceDialog(Context context, int owner, int type, final DialogCallback callback) {
        // The box is created every time but added to the dialog only for a camera's owner; in
        // every other case it stays unchecked and commit gets "0".
        final CheckBox clearCloud = new CheckBox(context);
        clearCloud.setText(R.string.delete_device_clear_cloud);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(type == 1 ? R.string.delete_box_tip : R.string.delete_device_tip)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.commit(clearCloud.isChecked() ? "1" : "0");
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancel();
                    }
                });
        // Worked case: owner 1 with type 0 shows the tick box; owner 1 deleting a box (type 1), or
        // any other owner value, sees only the message.
        if (owner == 1 && type == 0) {
            builder.setView(clearCloud);
        }
        // Only the two buttons reach the callback; closing by back or an outside touch calls
        // neither commit nor cancel.
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Shows a spinning wait dialog with the given message and returns it, so the caller can
     * show it again or dismiss it.
     */
    public ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        // Touching outside does not close it; the back key still can, because setCancelable is
        // left at its default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Shows message with one button that closes the dialog; closing it (button or back) calls
     * callback.cancel() when a callback is given.
     */
    public AlertDialog showTextTipDialog(Context context, String message, String button, final DialogCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(button, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // Runs on every dismissal, including one the caller makes through dismiss(),
                    // so cancel() also fires when code closes the tip.
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (callback != null) {
                            callback.cancel();
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * As showTextTipDialog, with the message in the given colour and gravity.
     */
    public AlertDialog showAdvancedTextTipDialog(Context context, String message, String button, DialogCallback callback, int color, int gravity) {
        AlertDialog dialog = showTextTipDialog(context, message, button, callback);
        // Looked up after showTextTipDialog has shown the dialog, once its message view exists;
        // the null check leaves the text unstyled when no message view is found.
        android.widget.TextView text = dialog.findViewById(android.R.id.message);
        if (text != null) {
            text.setTextColor(color);
            text.setGravity(gravity);
        }
        return dialog;
    }

    public static int dip2px(Context context, float dp) {
        // Rounds to the nearest pixel: at density 2.625, 220 dp gives 577.5 + 0.5 = 578.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Asks the user to open the system settings: the settings button calls commit(), the
     * cancel button (cancelText) calls cancel().
     */
    public AlertDialog showNotificationDialog(Context context, String title, String message, String cancelText, final DialogCallback callback) {
        // Back can't close it, so it ends through one of the two buttons, each calling the
        // callback, or through the caller's dismiss.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.notify_go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.commit();
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.cancel();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Yes calls commit(), no calls cancel().
     */
    public AlertDialog showYesOrNoDialog(Context context, String title, String message, final DialogCallback callback) {
        // Also not cancelable, so the user must answer with one of the two buttons.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.commit();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.cancel();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
    /**
     * Shows content as a QR code with tip under it (the account's code that a friend scans).
     */
    public AlertDialog showQrcodeDialog(Context context, String content, String tip) {
        // The same pixel size is used for the encoded matrix, the bitmap and the view, so the
        // bitmap is shown without scaling.
        int size = dip2px(context, 220);
        android.widget.LinearLayout layout = new android.widget.LinearLayout(context);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        layout.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        android.widget.ImageView qrImg = new android.widget.ImageView(context);
        qrImg.setId(R.id.qrcode_img);
        try {
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(content, com.google.zxing.BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major fill: pixel (x, y) sits at y * size + x, opaque black for a set
                    // module and opaque white otherwise.
                    pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(size, size, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            qrImg.setImageBitmap(bitmap);
        } catch (Exception e) {
            android.util.Log.d("dbg..qrcode", "encode failed:" + e.getMessage());
        }
        layout.addView(qrImg, new android.widget.LinearLayout.LayoutParams(size, size));
        android.widget.TextView tipTv = new android.widget.TextView(context);
        tipTv.setText(tip);
        layout.addView(tipTv);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).create();
        dialog.show();
        return dialog;
    }
}
