package com.solrazo.cycle.android.libcommon.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one store of small settings. Every method, whatever its form, reads and writes the
 * same preferences file, and each value keeps the type it was written with.
 */
public class Preferences {

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences(Preferences.class.getName(), Context.MODE_PRIVATE);
    }

    /** Null when the key holds nothing. */
    public static String getString(Context context, String key) {
        return store(context).getString(key, null);
    }

    /** A null value removes the key. */
    public static void putString(Context context, String key, String value) {
        store(context).edit().putString(key, value).apply();
    }

    /** Writes an Integer as an int, so getInt reads it back; anything else as its text. */
    public static void putValue(Context context, String key, Object value) {
        if (value instanceof Integer) {
            putInt(context, key, (Integer) value);
        } else {
            putString(context, key, value == null ? null : value.toString());
        }
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return store(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        store(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return store(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        store(context).edit().putBoolean(key, value).apply();
    }
}
