package com.solrazo.cycle.android.libcommon;

import android.app.Application;
import android.content.Context;

/**
 * The least form of the application base that holds the app's context, written on the ui branch
 * for FontManager until the core issue's own AppContextHolder takes its place.
 */
public class AppContextHolder extends Application {
    private static AppContextHolder instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppContextHolder getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
