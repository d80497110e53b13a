/*
 * Stand-in for Leanplum (messaging and analytics service; the served SDK is built on AndroidX, which
 * this app doesn't use). It keeps what the app gives it (context, app keys, user, state, tracked
 * events) and sends nothing anywhere.
 */
package com.leanplum;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Leanplum {
    private static Context context;
    private static String appId;
    private static String accessKey;
    private static boolean started;
    private static String userId;
    private static String state;
    private static final List<Map.Entry<String, Map<String, ?>>> events = Collections.synchronizedList(new ArrayList<>());

    private Leanplum() {
    }

    public static void setApplicationContext(Context context) {
        Leanplum.context = context;
    }

    public static void setAppIdForProductionMode(String appId, String accessKey) {
        Leanplum.appId = appId;
        Leanplum.accessKey = accessKey;
    }

    public static void start(Context context) {
        Leanplum.context = context;
        started = true;
    }

    public static void setUserId(String userId) {
        Leanplum.userId = userId;
    }

    public static void advanceTo(String state) {
        Leanplum.state = state;
    }

    public static void track(String event, Map<String, ?> params) {
        events.add(new AbstractMap.SimpleEntry<>(event, params == null ? null : new HashMap<>(params)));
    }
}
