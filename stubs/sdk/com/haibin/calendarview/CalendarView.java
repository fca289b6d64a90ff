/*
 * Stand-in for haibin CalendarView's CalendarView (com.haibin:calendarview, not served): a
 * month grid that marks the scheme days, selects a day on touch or scrollToCalendar and moves
 * between months. Only the members the app calls.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A single View drawing one month. It changes month at once on scrollToNext and scrollToPre, and a
 * day is selected only by a tap. The library's CalendarView is a FrameLayout whose months page by
 * swiping, which this stub lacks. No min or max date is kept, so onCalendarOutOfRange is never
 * called here, unlike the library, which calls it when a day outside its range is picked.
 */
public class CalendarView extends View {
    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int year;
    private int month;
    private Calendar selected;
    private List<Calendar> schemes = new ArrayList<>();
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        year = now.get(java.util.Calendar.YEAR);
        month = now.get(java.util.Calendar.MONTH) + 1;
        paint.setTextSize(36);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    // marked days (a null list clears them)
    public void setSchemeDate(List<Calendar> dates) {
        schemes = dates == null ? new ArrayList<Calendar>() : new ArrayList<>(dates);
        invalidate();
    }

    public List<Calendar> getSchemeDate() {
        return schemes;
    }

    public void scrollToCalendar(int year, int month, int day) {
        showMonth(year, month);
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        selected = c;
        invalidate();
        if (selectListener != null) {
            selectListener.onCalendarSelect(c, true);
        }
    }

    public void scrollToNext() {
        showMonth(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1);
    }

    public void scrollToPre() {
        showMonth(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1);
    }

    private void showMonth(int y, int m) {
        if (y != year || m != month) {
            year = y;
            month = m;
            invalidate();
            if (monthListener != null) {
                monthListener.onMonthChange(y, m);
            }
        }
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    // column of the 1st (Sunday first)
    private int firstColumn() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(year, month - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private boolean isScheme(int day) {
        for (Calendar c : schemes) {
            if (c.getYear() == year && c.getMonth() == month && c.getDay() == day) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, w * 6 / 7);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f;
        int first = firstColumn();
        for (int day = 1; day <= daysInMonth(); day++) {
            int i = first + day - 1;
            float cx = (i % 7 + 0.5f) * cell;
            float cy = (i / 7 + 0.5f) * cell;
            boolean isSelected = selected != null && selected.getYear() == year && selected.getMonth() == month && selected.getDay() == day;
            if (isSelected) {
                paint.setColor(Color.rgb(30, 136, 229));
                canvas.drawCircle(cx, cy, cell / 2.5f, paint);
            }
            paint.setColor(isSelected ? Color.WHITE : Color.DKGRAY);
            String text = String.valueOf(day);
            canvas.drawText(text, cx - paint.measureText(text) / 2, cy + 12, paint);
            if (isScheme(day)) {
                paint.setColor(Color.rgb(255, 152, 0));
                canvas.drawCircle(cx, cy + cell / 3, 5, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            float cell = getWidth() / 7f;
            int i = (int) (event.getY() / cell) * 7 + (int) (event.getX() / cell);
            int day = i - firstColumn() + 1;
            if (day >= 1 && day <= daysInMonth()) {
                scrollToCalendar(year, month, day);
            }
            return true;
        }
        return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }
}
