package com.pridatro.scribe.internal;

import android.util.Log;

import com.pridatro.scribe.ScribeLogcatLevel;

/**
 * The SDK's logcat output under the tag "Scribe". Debug lines show only once a level that lets them
 * through is set; info, warnings and errors always show.
 */
public final class LogUtil {
    private static final String TAG = "Scribe";
    private static volatile ScribeLogcatLevel logLevel;

    private LogUtil() {
    }

    public static void setLogLevel(ScribeLogcatLevel level) {
        logLevel = level;
    }

    /** Whether lines of this level are logged at the level set. */
    public static boolean satisfy(ScribeLogcatLevel level) {
        ScribeLogcatLevel current = logLevel;
        return current != null && level.compareTo(current) >= 0;
    }

    public static void d(String message) {
        if (satisfy(ScribeLogcatLevel.DEBUG)) Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
