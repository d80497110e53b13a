package com.pridatro.scribe;

/**
 * Levels of the SDK's own logcat output, set with {@link ScribeFactory#setLogLevel}.
 */
public enum ScribeLogcatLevel {
    DEBUG
}
