package cn.sylato.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time-zone helpers.
 */
public class DateUtil {

    /**
     * The phone's offset from UTC in seconds, without daylight saving (cameras get DST apart).
     */
    public static int getTimeDiff() {
        return TimeZone.getDefault().getRawOffset() / 1000;
    }

    // cloud recordings: the days of the list and the calendar, "yyyy-MM-dd"

    /**
     * Today's date at a camera whose clock is timeDiff seconds ahead of UTC.
     */
    public static String formatToEventDateStyle(int timeDiff) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(System.currentTimeMillis() + timeDiff * 1000L));
    }

    /**
     * The date of millis on the phone's clock (the scale of formatToCloudSaveDateStyleMs).
     */
    public static String formatToEventDateStyle(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /**
     * Today's date in a zone such as "GMT+08:00".
     */
    public static String formatToEventDateStyleGMT(String gmt) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(gmt));
        return f.format(new Date());
    }

    /**
     * The start of a "yyyy-MM-dd" day on the phone's clock, in seconds; 0 when it can't be read.
     */
    public static long formatToCloudSaveDateStyleMs(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Seconds as "HH:mm", e.g. 28800 as "08:00".
     */
    public static String secondToTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 3600, seconds % 3600 / 60);
    }
}
