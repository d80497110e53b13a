/*
 * Thin wrapper over Log that writes debug messages with log and error messages with error. The
 * one-argument forms use a shared tag.
 */
package com.solrazo.cycle.android.libcommon.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "Wheels";

    public static void log(String message) {
        log(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String message) {
        error(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
