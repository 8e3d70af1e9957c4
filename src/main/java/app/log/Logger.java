package app.log;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes to logcat and keeps the recent lines (up to the keep time given to init) so that they can
 * be sent with the user's log.
 */
public class Logger {
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int ERROR = 3;

    private static final List<Long> times = new ArrayList<>();
    private static final List<String> lines = new ArrayList<>();
    private static long keepMillis = 60 * 60 * 1000L;
    private static int level = DEBUG;

    public static void init(Context context, int keepSeconds) {
        keepMillis = keepSeconds * 1000L;
    }

    public static void setLevel(int level) {
        Logger.level = level;
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
        keep(INFO, "I", tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
        keep(ERROR, "E", tag, message);
    }

    private static synchronized void keep(int lineLevel, String mark, String tag, String message) {
        if (lineLevel < level) {
            return;
        }
        long now = System.currentTimeMillis();
        while (!times.isEmpty() && now - times.get(0) > keepMillis) {
            times.remove(0);
            lines.remove(0);
        }
        times.add(now);
        lines.add(new java.util.Date(now) + " " + mark + "/" + tag + ": " + message);
    }

    /** The kept lines, oldest first, one per line. */
    public static synchronized String getLog() {
        return String.join("\n", lines);
    }
}
