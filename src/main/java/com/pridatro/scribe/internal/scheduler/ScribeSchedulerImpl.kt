/*
 * Runs one repeating task and any number of one-off tasks on a single handler thread, which is
 * started lazily. The repeating runnable posts its next run before calling the task. pause stops
 * the chain by setting a flag and removing the pending post. resume clears the flag and starts the
 * chain again.
 */
package com.pridatro.scribe.internal.scheduler

import android.os.Handler
import android.os.HandlerThread
import com.pridatro.scribe.internal.LogUtil
import java.util.concurrent.atomic.AtomicBoolean

class ScribeSchedulerImpl(
        name: String,
        private val startDelayMillis: Long,
        private val delayBetweenMillis: Long
) : ScribeScheduler {

    private val handlerThread by lazy {
        HandlerThread(name).apply { start() }
    }
    private val handler: Handler by lazy {
        Handler(handlerThread.looper)
    }

    private lateinit var scheduleTask: Runnable

    private val isPaused = AtomicBoolean(false)

    override fun startRunRegular(regularTask: () -> Unit) {
        // The flag check drops a tick that was already dequeued when pause ran from another
        // thread. That tick also skips the re-post, which ends the chain.
        scheduleTask = Runnable {
            if (!isPaused.get()) {
                handler.postDelayed(scheduleTask, delayBetweenMillis)
                regularTask()
            }
        }
        // startRunRegular must run before resume or pause, because both read the lateinit
        // scheduleTask.
        handler.postDelayed(scheduleTask, startDelayMillis)
    }

    override fun runAsync(task: () -> Unit) {
        handler.post(task)
    }

    override fun resume(hasBatchReadyToSend: Boolean) {
        // Removing the pending post first keeps repeated resume calls from stacking several
        // chains; for example, two resumes still leave one pending post.
        handler.removeCallbacks(scheduleTask)
        isPaused.set(false)
        val delay = if (hasBatchReadyToSend) 0L else delayBetweenMillis
        handler.postDelayed(scheduleTask, delay)

        LogUtil.d("Resume with delay: $delay")
    }

    override fun pause() {
        isPaused.set(true)
        handler.removeCallbacks(scheduleTask)
    }
}
