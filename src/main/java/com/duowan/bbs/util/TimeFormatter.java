/*
 * Checks the gap against fixed thresholds first, then uses today's local midnight from the default
 * Calendar to split today, yesterday and older days. New formatters are made on each call.
 */
package com.duowan.bbs.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time (milliseconds since the epoch) relative to now: 刚刚, N分钟前, N小时前, 昨天 HH:mm,
 * then the date.
 */
public class TimeFormatter {

    public static String formatRelativeTime(long time) {
        long now = System.currentTimeMillis();
        long diff = now - time;
        // A time in the future has a negative gap and also gives 刚刚.
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 3600 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (time >= today.getTimeInMillis()) {
            // Hours are truncated: now 15:30 and a time of 10:00 the same day give 5小时前.
            return diff / (3600 * 1000L) + "小时前";
        }
        // Yesterday is the 24 hours before today's midnight.
        if (time >= today.getTimeInMillis() - 24 * 3600 * 1000L) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // A date in the current year keeps the time, and an earlier year shows the full date only.
        String pattern = then.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "MM-dd HH:mm" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
