package com.solrazo.cycle.android.libcommon.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** A time in milliseconds as date and time, for example "05 Mar 2019, 09:41 AM". */
    public static String formatDate(double millis) {
        return formatDate(millis, "dd MMM yyyy, hh:mm aa");
    }

    public static String formatDate(double millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date((long) millis));
    }

    /** A duration in seconds as hours, minutes and seconds, for example 3725 as "01:02:05". */
    public static String formatDuration(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Seconds as whole minutes. */
    public static int toMinutes(int seconds) {
        return seconds / 60;
    }
}
