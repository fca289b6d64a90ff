/*
 * Stand-in for the othershe CalendarView's DateBean (not served): a day as {year, month, day},
 * month 1-based. Only the members the app calls.
 */
package com.othershe.calendarview.bean;

public class DateBean {
    private int[] solar = new int[3];

    public int[] getSolar() {
        return solar;
    }

    public void setSolar(int year, int month, int day) {
        solar = new int[]{year, month, day};
    }
}
