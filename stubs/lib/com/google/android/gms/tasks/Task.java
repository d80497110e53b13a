/*
 * Stand-in for Google Play services tasks (play-services-tasks): the served library needs Google Play
 * services on the device, which no machine here has. A task completes on the main looper; listeners
 * added before or after that, from any thread, are called there.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TResult>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    synchronized void complete(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;
        for (OnSuccessListener<? super TResult> listener : successListeners) notify(listener);
        for (OnFailureListener listener : failureListeners) notify(listener);
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * Returns null before completion or after failure; the library throws IllegalStateException or
     * RuntimeExecutionException then.
     */
    public TResult getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public synchronized Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (complete) handler.post(() -> notify(listener)); else successListeners.add(listener);
        return this;
    }

    /**
     * The activity is ignored; the library drops the listener when that activity stops.
     */
    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
    }

    public synchronized Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (complete) handler.post(() -> notify(listener)); else failureListeners.add(listener);
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return addOnFailureListener(listener);
    }

    private void notify(OnSuccessListener<? super TResult> listener) {
        if (exception == null) listener.onSuccess(result);
    }

    private void notify(OnFailureListener listener) {
        if (exception != null) listener.onFailure(exception);
    }
}
