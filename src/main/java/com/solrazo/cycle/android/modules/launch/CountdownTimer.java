package com.solrazo.cycle.android.modules.launch;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Countdown timer that can be paused and resumed.
 */
abstract public class CountdownTimer {

    /**
     * Total countdown duration in millis.
     */
    private final long millisInFuture;

    /**
     * The interval in millis that the user receives callbacks
     */
    private final long tickInterval;

    /**
     * Read under the lock in the handler; set by cancel, pause and the finish, cleared by start and
     * resume. A pause after the finish or a cancel keeps nothing to resume.
     */
    private boolean cancelled = false;

    /**
     * Millis left at pause; zero or less means time ran out while paused.
     */
    private long pausedRemaining;

    private volatile boolean paused;

    /**
     * Deadline on elapsedRealtime, which is unaffected by wall-clock changes.
     */
    private long finishTime;

    /**
     * @param millisInFuture The number of millis in the future from the call
     *                       to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                       is called.
     * @param tickInterval   The interval along the way to receive
     *                       {@link #onTick(long)} callbacks.
     */
    public CountdownTimer(long millisInFuture, long tickInterval) {
        this.millisInFuture = millisInFuture;
        this.tickInterval = tickInterval;
    }

    /**
     * Cancel the countdown.
     */
    public final synchronized void cancel() {
        cancelled = true;
        mHandler.removeMessages(MSG);
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountdownTimer start() {
        cancelled = false;

        // A duration of zero or less finishes at once on the caller's thread, with no ticks.
        if (millisInFuture <= 0) {
            cancelled = true;
            onFinish();
            return this;
        }
        pausedRemaining = millisInFuture;
        finishTime = SystemClock.elapsedRealtime() + millisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    public final synchronized void pause() {
        if (!paused && !cancelled) {
            paused = true;
            // Cancel drops any queued message. Example: pausing 1200 ms into 3000 keeps 1800.
            cancel();
            pausedRemaining = finishTime - SystemClock.elapsedRealtime();
        }
    }

    public final synchronized CountdownTimer resume() {
        // Resume without an earlier pause does nothing.
        if (paused) {
            paused = false;
            // In case count down already finished while paused
            // consider this count down as done
            if (pausedRemaining <= 0) {
                onFinish();
                return this;
            }
            cancelled = false;

            // New deadline counted from now, so time spent paused is not counted.
            finishTime = SystemClock.elapsedRealtime() + pausedRemaining;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
        }
        return this;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();


    private static final int MSG = 1;


    // handles counting down
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (CountdownTimer.this) {
                if (cancelled) {
                    return;
                }

                final long millisLeft = finishTime - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    cancelled = true;
                    onFinish();
                } else {
                    final long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay;
                    // Example: 700 ms left with a 1000 ms interval waits about 700 ms, landing on
                    // the finish instead of a full tick.
                    if (millisLeft < tickInterval) {
                        delay = millisLeft - (SystemClock.elapsedRealtime() - lastTickStart);
                        if (delay < 0) delay = 0;
                    } else {
                        delay = lastTickStart + tickInterval - SystemClock.elapsedRealtime();

                        // special case: user's onTick took more than interval to
                        // complete, skip to next interval
                        while (delay < 0) delay += tickInterval;
                    }
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
