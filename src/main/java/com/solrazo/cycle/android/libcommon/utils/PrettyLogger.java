package com.solrazo.cycle.android.libcommon.utils;

import android.util.Log;

import org.json.JSONObject;

public class PrettyLogger {

    /** Logs the JSON indented under its title; text that isn't a JSON object is logged as is. */
    public static void logPrettyJson(String tag, String title, String json) {
        String text;
        try {
            text = new JSONObject(json).toString(2);
        } catch (Exception e) {
            text = json;
        }
        Log.d(tag, title + "\n" + text);
    }
}
