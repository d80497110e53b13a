package com.solrazo.cycle.android.libcommon.net;

public class AppConfig {
    public static boolean debugMode = false;
    public static String logTag;
}
