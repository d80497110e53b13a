/*
 * Two fixed event-name strings kept as public constants.
 */
package com.pridatro.scribe.internal;

/**
 * Event name constants.
 */
public class EventNameConstant {
    public static final String APP_START = "app.start";
    public static final String PING = "scribe.ping";
}
