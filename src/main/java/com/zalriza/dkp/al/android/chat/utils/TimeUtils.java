package com.zalriza.dkp.al.android.chat.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time formats of the chat bubbles and their date headers.
 */
public class TimeUtils {

    public static String formatTimestamp(Long timestamp, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }

    public static boolean isDateToday(long milliseconds) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(milliseconds);
        Calendar today = Calendar.getInstance();
        return date.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    /** The date of a header, in the device's own date format. */
    public static String getFormattedTimestamp(Context context, long timestamp) {
        return DateUtils.formatDateTime(context, timestamp,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
    }

    /** The day a date falls on (its calendar day with the weekday), so two dates of one day match. */
    public static String getDateWithWeekday(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.getDefault()).format(date);
    }
}
