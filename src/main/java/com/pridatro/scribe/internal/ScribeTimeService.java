package com.pridatro.scribe.internal;

/**
 * The SDK's clocks: wall time for event times and batch ids, and time since boot for intervals.
 */
public interface ScribeTimeService {
    long currentTimeMillis();

    long elapsedRealtime();
}
