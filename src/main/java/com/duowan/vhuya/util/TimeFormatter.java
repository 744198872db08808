/*
 * Turns a millisecond count into a clock string for playback labels, dropping fractions of a
 * second and adding an hour field only when needed.
 */
package com.duowan.vhuya.util;

import java.util.Formatter;
import java.util.Locale;

public class TimeFormatter {
    
    public static String formatDuration(final long durationMs) {
        long secondTotal = durationMs / 1000;

        StringBuilder ret = new StringBuilder();
        Formatter f = new Formatter(ret, Locale.getDefault());

        long second = secondTotal % 60;
        long minute = (secondTotal / 60) % 60;
        long hour = secondTotal / 3600;
        // For example, 3725000 ms is 3725 s, giving "1:02:05"; 65000 ms gives "01:05".
        if (hour > 0) {
            return f.format("%d:%02d:%02d", hour, minute, second).toString();
        } else {
            return f.format("%02d:%02d", minute, second).toString();
        }
    }
}
