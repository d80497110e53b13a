/*
 * Stand-in for Leanplum (see Leanplum): keeps the application whose activities it would follow.
 */
package com.leanplum;

import android.app.Application;

public final class LeanplumActivityHelper {
    private static Application application;

    private LeanplumActivityHelper() {
    }

    public static void enableLifecycleCallbacks(Application application) {
        LeanplumActivityHelper.application = application;
    }
}
