package com.solrazo.cycle.android.libcommon;

import android.app.Application;
import android.content.Context;

/**
 * The application base: holds the running application, filled in onCreate, for code that has no
 * context of its own.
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
