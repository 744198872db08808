/*
 * Buffers timestamped log lines in one enum-held instance and writes them to a text file under
 * external storage. saveLog stamps each line with the current time and queues it, and calls
 * flushLog once the queue holds more than MAX_LOG_NUM entries. LogWriter is a Runnable that
 * appends its own pending list to logPath/logName and then empties that list. The folder and file
 * name come from the constructor or from setLogPath, and LogWriter reads them each time it runs.
 */
package com.yy.android.udbopensdk.log;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public enum LogImpl {
    INSTANCE;

    public static final String LOG_FOLDER = "/UdbOpenSdk/log";
    private static final int MAX_LOG_NUM = 10;
    /**
     * SimpleDateFormat is not thread-safe, but it is only used inside the synchronized saveLog, so
     * calls never overlap.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private List<String> logs = new ArrayList<>();
    private LogWriter writeLogThread;
    private String logPath = "";
    private String logName="log.txt";

    /**
     * Runs once, when INSTANCE is first touched. If external storage is not mounted, logPath stays
     * empty until setLogPath supplies one.
     */
    LogImpl() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + LOG_FOLDER;
            Log.e(this.getClass().getSimpleName(), " logPath = " + logPath);
        }
    }

    synchronized void saveLog(String log) {
        String dateStr = simpleDateFormat.format(new Date());
        // Each entry has the form "<date time>,<log>". When the caller is LogUtil, log already
        // holds "tag,message", so one stored line has three comma-separated parts.
        String msg = String.format("%s,%s", dateStr, log);
        logs.add(msg);
        // The test is strictly greater than, so with MAX_LOG_NUM = 10 flushLog first runs when the
        // eleventh entry is added.
        if (logs.size() > MAX_LOG_NUM) {
            flushLog();
        }
    }

    void flushLog() {
    }

    /**
     * Replaces both the folder and the file name. LogWriter reads these fields when run starts, so
     * the change applies to the next write.
     */
    void setLogPath(String path,String logName) {
        this.logPath = path;
        this.logName=logName;
    }


    class LogWriter implements Runnable {
        LogImpl logImpl;
        private ArrayList<String> pendingLogs;

        @Override
        public void run() {
            File folder = new File(logImpl.logPath);
            // The result of mkdirs is ignored. If the folder still does not exist, createNewFile
            // throws IOException, and the catch below handles it.
            if (!folder.exists()) {
                folder.mkdirs();
            }
            BufferedWriter bufferedWriter = null;
            File logFile = new File(logImpl.logPath, logImpl.logName);
            try {
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                // The true flag opens the file in append mode, so lines from earlier runs are
                // kept.
                bufferedWriter = new BufferedWriter(new FileWriter(logFile, true));
                for (String log : pendingLogs) {
                    bufferedWriter.write(log);
                    // newLine writes the platform line separator, so each pending entry ends up on
                    // its own line.
                    bufferedWriter.newLine();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
           // This runs after the finally block whether or not the write succeeded, so entries that
           // failed to write are also removed from pendingLogs.
           pendingLogs.clear();
        }
    }
}
