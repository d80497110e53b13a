package com.solrazo.cycle.android.libcommon.utils;

import android.os.Build;

public class SystemVersion {

    /** The OS release as sent in the client info, for example "Android 15". */
    public static String getFormattedOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
