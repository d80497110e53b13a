/*
 * Checks that a 3000 ms countdown with 1000 ms ticks, driven by Robolectric's main looper, holds
 * its remaining time while paused and calls onFinish once.
 */
package com.solrazo.cycle.android.modules.launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CountdownTimerTest {

    /** The splash's countdown, hidden and shown again: it keeps its time while paused, and finishes once, also across a pause after the finish. */
    @Test
    public void countdownFinishesOnceAcrossPauses() {
        // A one-element array lets the anonymous subclass count finishes, because a local int
        // captured by it could not be changed.
        int[] finishes = {0};
        CountdownTimer countdown = new CountdownTimer(3000, 1000) {
            @Override public void onTick(long millisUntilFinished) {
            }

            @Override public void onFinish() {
                finishes[0]++;
            }
        }.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        countdown.pause();
        // 1 s has run, so about 2000 ms remain. Five paused seconds pass the 3 s total, so a
        // finish here would mean the pause did not hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, finishes[0]);
        countdown.resume();
        // 3 s covers the roughly 2000 ms left after resuming, so exactly one finish has happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, finishes[0]);
        // Pausing and resuming after the finish, then idling 3 s, must not call onFinish a second
        // time.
        countdown.pause();
        countdown.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, finishes[0]);
    }
}
