/*
 * Each call posts the toast to a new Handler on the main looper, so it appears on a later pass of
 * the main thread, even when called from there.
 */
package com.solrazo.cycle.android.libcommon.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.solrazo.cycle.android.libcommon.AppContextHolder;

/**
 * Toasts on the application context. They are shown from the main thread, whichever thread asks.
 */
public class ToastUtils {

    public static void showToast(int resId) {
        // The resource is resolved to text right away on the calling thread; only the toast itself
        // is deferred.
        show(AppContextHolder.getContext().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(AppContextHolder.getContext(), text, duration).show());
    }
}
