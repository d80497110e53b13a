package com.solrazo.cycle.android.libcommon.net;

public class AppConfig {
    public static boolean debugMode = false;
    public static String logTag;
    /** The backend's base URL, which every request path starts with. */
    public static String baseUrl;
}
