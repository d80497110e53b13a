package com.pridatro.scribe.internal;

import java.util.Locale;

/**
 * String helpers shared by the Java and Kotlin parts of the SDK.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** The message with its format specifiers (%s, %d, ...) filled from args; as it is without args. */
    public static String formatMessage(String message, Object... args) {
        if (message == null || args == null || args.length == 0) return message;
        return String.format(Locale.ENGLISH, message, args);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
