/*
 * Stand-in for Google Play services tasks (play-services-tasks): see Task.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public final class Tasks {
    private Tasks() {
    }

    /** A task completed on the main looper with what the callable returns or throws. */
    public static <TResult> Task<TResult> call(Callable<TResult> callable) {
        Task<TResult> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                task.complete(callable.call(), null);
            } catch (Exception e) {
                task.complete(null, e);
            }
        });
        return task;
    }
}
