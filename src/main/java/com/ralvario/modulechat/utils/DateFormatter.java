/*
 * Static date helpers: one formats a date by pattern, the other compares two dates by calendar
 * day, both in the device's default locale and time zone.
 */
package com.ralvario.modulechat.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the chat list.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    public static String format(Date date, String template) {
        // A null date gives an empty string, and each call builds its own formatter.
        return date == null ? "" : new SimpleDateFormat(template, Locale.getDefault()).format(date);
    }

    public static boolean isSameDay(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        // Same year and day of year; 23:59 and 00:01 of the next day differ. Both dates must be
        // non-null.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Turns a date into the text of a date header.
     */
    public interface Formatter {
        String format(Date date);
    }
}
