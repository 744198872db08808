/*
 * Static logging entry points that format a message, print it to the Android log and, for INFO and
 * higher levels, also queue it in LogImpl so it can be written to a file.
 */
package com.yy.android.udbopensdk.log;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg, Object... param) {
        log(Log.DEBUG, tag, msg, param);
    }

    public static void i(String tag, String msg, Object... param) {
        log(Log.INFO, tag, msg, param);
    }

    public static void w(String tag, String msg, Object... param) {
        log(Log.WARN, tag, msg, param);
    }

    public static void e(String tag, String msg, Object... param) {
        log(Log.ERROR, tag, msg, param);
    }

    private static void log(int level, String tag, String msg, Object... param) {
        // The message is passed through String.format only when arguments are given, so a message
        // with a literal % and no arguments is printed unchanged.
        if (param.length > 0) {
            msg = String.format(msg, param);
        }
        Log.println(level, tag, msg);
        // DEBUG messages go to logcat only. INFO, WARN and ERROR are also stored as "tag,message".
        if(level> Log.DEBUG){
            LogImpl.INSTANCE.saveLog(String.format("%s,%s", tag, msg));
        }
    }

    public static void flushLog() {
        LogImpl.INSTANCE.flushLog();
    }
}
