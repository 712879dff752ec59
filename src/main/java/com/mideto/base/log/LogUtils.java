/*
 * Sends each line to logcat and, while file writing is on, appends it to one text file per day
 * under files/log. Static flags shared by every caller steer both outputs, and every level method
 * funnels into write. getLogFiles lists the day files; getLogFilePath names a fresh zip under the
 * cache directory.
 */
package com.mideto.base.log;

import android.util.Log;

import com.mideto.base.AppContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's one log: every line goes to logcat and, while writing to file is on (the debug-log
 * setting), to a file a day under files/log, the files that the log upload collects.
 */
public class LogUtils {
    private static final String LOG_DIR = "log";
    private static final String ZIP_DIR = "log_zip";
    private static boolean consoleLogEnabled = true;
    private static boolean writeToFile = false;

    public static void setConsoleLogEnabled(boolean enabled) {
        consoleLogEnabled = enabled;
    }

    public static void setWriteToFile(boolean enabled) {
        writeToFile = enabled;
    }

    public static void setFileLogEnabled(boolean enabled) {
        setWriteToFile(enabled);
    }

    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    /**
     * The day's log files, newest first. Without withToday the file still being written today is
     * left out.
     */
    public static List<File> getLogFiles(boolean withToday) {
        // Only plain files are listed; listFiles gives null when the directory cannot be read,
        // which becomes an empty list.
        File[] files = logDir().listFiles(File::isFile);
        List<File> list = new ArrayList<>(files == null ? Arrays.asList() : Arrays.asList(files));
        if (!withToday) {
            list.remove(todayFile());
        }
        // The fixed-width year, month and day digits sort like the dates themselves, so reversed
        // string order puts the newest day first.
        list.sort((a, b) -> b.getName().compareTo(a.getName()));
        return list;
    }

    /** A new path for the zip of the log files that are to be uploaded. */
    public static String getLogFilePath() {
        File dir = new File(AppContext.getContext().getCacheDir(), ZIP_DIR);
        dir.mkdirs();
        return new File(dir, "log_" + format("yyyyMMddHHmmss") + ".zip").getAbsolutePath();
    }

    /**
     * Synchronized so lines from different threads are appended whole and in order.
     */
    private static synchronized void write(int priority, String tag, String msg) {
        // A null message becomes the text null before it reaches logcat.
        String text = String.valueOf(msg);
        if (consoleLogEnabled) {
            Log.println(priority, tag, text);
        }
        // Without a context there is no files directory, so early lines reach logcat only.
        if (!writeToFile || AppContext.getContext() == null) {
            return;
        }
        // The file is reopened in append mode for each line, so a line written after midnight
        // lands in the new day's file.
        try (Writer writer = new FileWriter(todayFile(), true)) {
            // Level letter by offset from VERBOSE: VERBOSE 2 gives V, DEBUG 3 gives D, up to ERROR
            // 6 giving E.
            writer.write(format("yyyy-MM-dd HH:mm:ss.SSS") + " " + "VDIWE".charAt(priority - Log.VERBOSE)
                    + "/" + tag + ": " + text + "\n");
        } catch (IOException e) {
            Log.e("LogUtils", "cannot write the log file", e);
        }
    }

    private static File logDir() {
        File dir = new File(AppContext.getContext().getFilesDir(), LOG_DIR);
        dir.mkdirs();
        return dir;
    }

    private static File todayFile() {
        return new File(logDir(), "log_" + format("yyyyMMdd") + ".txt");
    }

    private static String format(String pattern) {
        // A new formatter per call because SimpleDateFormat is not thread-safe; Locale.US keeps
        // the digits ASCII.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
