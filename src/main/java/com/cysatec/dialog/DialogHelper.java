package com.cysatec.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.sylato.activity.LoginActivity;
import cn.sylato.soliom.R;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.othershe.calendarview.bean.DateBean;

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

    /**
     * Gets the code dialog's tip line and code field once the dialog is built.
     */
    public interface DialogInitListener {
        void onDialogCreated(TextView sendTv, android.widget.EditText codeEt);
    }

    /**
     * Asks for a verification code: a tip line and a code field; OK calls listener and leaves the
     * dialog open (the caller closes it with dismiss()), Cancel closes it.
     */
    public void showCodeDialog(Context context, final View.OnClickListener listener, DialogInitListener initListener) {
        android.widget.LinearLayout layout = new android.widget.LinearLayout(context);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);
        TextView sendTv = new TextView(context);
        android.widget.EditText codeEt = new android.widget.EditText(context);
        codeEt.setId(R.id.code_et);
        codeEt.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        layout.addView(sendTv);
        layout.addView(codeEt);
        AlertDialog shown = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(false)
                .create();
        dialog = shown;
        if (initListener != null) {
            initListener.onDialogCreated(sendTv, codeEt);
        }
        shown.show();
        shown.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener);
    }

    /**
     * Called by showFlowDialog's button.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * The server answered a request with an error code.
     */
    public void showRequestError(Context context) {
        showDialog(context, context.getString(R.string.request_error), context.getString(R.string.ok), null);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows title (may be null) and message with one button that calls listener; the listener
     * closes the dialog itself.
     */
    public void showTipDialog(Context context, String title, String button, String message, View.OnClickListener listener) {
        AlertDialog shown = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .create();
        dialog = shown;
        shown.show();
        shown.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener);
    }

    /**
     * The session is no longer valid: after the button the user signs in again.
     */
    public void showTokenInvalidDialog(final Context context) {
        showDialog(context, context.getString(R.string.api_err_token), context.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Shows a SIM card's data left and its period.
     */
    public void showFlowDialog(Context context, String left, String start, String end) {
        showFlowDialog(context, left, start, end, false, null);
    }

    /**
     * As above; with showButton a second button calls listener (buy data).
     */
    public void showFlowDialog(Context context, String left, String start, String end, boolean showButton, final ConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(left + "\n" + start + "\n" + end)
                .setPositiveButton(R.string.ok, null);
        if (showButton) {
            builder.setNeutralButton(R.string.setting_4g_recharge, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        }
        dialog = builder.create();
        dialog.show();
    }

    /**
     * As showTipDialog; a non-null cancelListener gets a cancel button of its own.
     */
    public void showTipDialog(Context context, String title, String button, String message, View.OnClickListener listener, View.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null);
        if (cancelListener != null) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        AlertDialog shown = builder.create();
        dialog = shown;
        shown.show();
        shown.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener);
        if (cancelListener != null) {
            shown.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(cancelListener);
        }
    }

    /**
     * The account has as many devices as it may have: no more can be added.
     */
    public void showDeviceLimitDialog(Context context) {
        showDialog(context, context.getString(R.string.add_device_limit), context.getString(R.string.ok), null);
    }

    /**
     * Answer to requestPermission's explanation.
     */
    public interface PermissionCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Explains why the location permission is asked for (the Wi-Fi name can't be read without
     * it); OK calls onConfirm, cancel onCancel.
     */
    public void requestPermission(Context context, final PermissionCallback callback) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.add_permission_location)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onCancel();
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
    }

    // cloud recordings: confirm dialogs and the calendar of recording days

    public AlertDialog calendarDialog;
    private CalendarView calendarView;

    /**
     * Shows title and message (either may be null) with a cancel button and a confirm button
     * that calls listener; the listener closes the dialog itself.
     */
    public void showConfirm(Context context, String message, String confirm, String title, View.OnClickListener listener) {
        AlertDialog shown = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirm, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog = shown;
        shown.show();
        shown.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener);
    }

    /**
     * Answers of the calendar: a day was chosen, another month is shown (the bean holds its
     * first day), the choice was confirmed.
     */
    public interface DateListener {
        void onDateSelected(DateBean date);

        void onDateChanged(DateBean date);

        void onConfirm();
    }

    public CalendarView getCalendarView() {
        return calendarView;
    }

    /**
     * Shows the month of date (or of month in the year of todayMillis when date is unset);
     * days after todayMillis can't be chosen. A chosen day is stored in date. The dialog is
     * kept in calendarDialog and shown again until that is set to null.
     */
    public void showCalendar(Context context, long todayMillis, final DateBean date, int month, final DateListener listener) {
        if (calendarDialog != null) {
            calendarDialog.show();
            return;
        }
        final java.util.Calendar today = java.util.Calendar.getInstance();
        today.setTimeInMillis(todayMillis);
        View view = View.inflate(context, R.layout.dialog_calendar, null);
        calendarView = view.findViewById(R.id.calendar_view);
        final TextView monthTv = view.findViewById(R.id.calendar_month_tv);
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay(), 0, 0, 0);
                if (c.after(today)) {
                    onCalendarOutOfRange(calendar);
                    return;
                }
                date.setSolar(calendar.getYear(), calendar.getMonth(), calendar.getDay());
                listener.onDateSelected(date);
            }
        });
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                monthTv.setText(year + "-" + (month < 10 ? "0" + month : month));
                DateBean first = new DateBean();
                first.setSolar(year, month, 1);
                listener.onDateChanged(first);
            }
        });
        view.findViewById(R.id.calendar_pre_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.scrollToPre();
            }
        });
        view.findViewById(R.id.calendar_next_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.scrollToNext();
            }
        });
        int[] d = date.getSolar();
        if (d[0] == 0) {
            d = new int[]{today.get(java.util.Calendar.YEAR), month, today.get(java.util.Calendar.DAY_OF_MONTH)};
        }
        monthTv.setText(d[0] + "-" + (d[1] < 10 ? "0" + d[1] : d[1]));
        calendarView.scrollToCalendar(d[0], d[1], d[2]);
        calendarDialog = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        calendarDialog.show();
    }
}
