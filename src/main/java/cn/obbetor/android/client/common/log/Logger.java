/*
 * Wraps android.util.Log with a debug switch and optional printf-style formatting. d and i print
 * only in debug builds, while w and e always print. Instances carry a tag and forward to the
 * static methods. record additionally appends the raw message to a file named after the tag.
 */
package cn.obbetor.android.client.common.log;

import android.util.Log;

import cn.obbetor.android.client.BuildConfig;

public class Logger {

    /**
     * Taken from BuildConfig.DEBUG at class load; nothing in this class changes it afterwards.
     */
    private static boolean enabled = BuildConfig.DEBUG;
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger create(String tag) {
        return new Logger(tag);
    }

    public static boolean isLoggerEnable() {
        return enabled;
    }

    public static void d(String tag, String msg, Object... args) {
        if (enabled) Log.d(tag, format(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        if (enabled) Log.i(tag, format(msg, args));
    }

    /**
     * Printed regardless of the enabled switch, as is e.
     */
    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    /** Logs and appends the line to the log file named after the tag. */
    public static void record(String tag, String msg) {
        // d is called without args, so a '%' in msg is never treated as a format directive.
        d(tag, msg);
        // The file append happens even in release builds, where the d call prints nothing.
        LogFiles.write(LogFiles.LOG_DIR, tag + ".txt", msg);
    }

    public void debug(String msg, Object... args) {
        d(tag, msg, args);
    }

    public void info(String msg, Object... args) {
        i(tag, msg, args);
    }

    public void warn(String msg, Object... args) {
        w(tag, msg, args);
    }

    public void error(String msg, Object... args) {
        e(tag, msg, args);
    }

    private static String format(String msg, Object... args) {
        // With no args the message passes through unformatted, and a null message becomes "null".
        if (args == null || args.length == 0) return String.valueOf(msg);
        try {
            // A format/argument mismatch such as ("%d km", "x") throws an
            // IllegalFormatConversionException, which is caught; the raw "%d km" is returned.
            return String.format(msg, args);
        } catch (RuntimeException ex) {
            return String.valueOf(msg);
        }
    }
}
