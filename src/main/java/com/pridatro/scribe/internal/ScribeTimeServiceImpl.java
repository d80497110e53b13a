/*
 * Reads the system clocks directly; elapsedRealtime keeps counting through deep sleep and ignores
 * changes to the wall clock.
 */
package com.pridatro.scribe.internal;

import android.os.SystemClock;

/**
 * The device's clocks.
 */
public class ScribeTimeServiceImpl implements ScribeTimeService {
    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
