/*
 * Turns log and track calls into timestamped events, hands them to the event manager on the
 * scheduler thread, and drives the sending of batches. initialize registers a regular task that
 * fetches the next batch and sends it. When that batch is empty, the task instead sends a ping
 * batch if too long has passed since the last send attempt. processAndSend pauses the scheduler,
 * encodes the batch with the stored auth token and posts it on the executor. On success the batch
 * is dropped and the scheduler resumes at once if more batches wait; failures and exceptions
 * resume without the ready flag. lastActiveTime links the send path to the ping check.
 */
package com.pridatro.scribe.internal.processor

import android.util.Log
import com.pridatro.scribe.NetworkRequestManagerFactory
import com.pridatro.scribe.ScribeAttributeBuilder
import com.pridatro.scribe.internal.LogUtil
import com.pridatro.scribe.internal.ScribeExecutorService
import com.pridatro.scribe.internal.ScribeTimeService
import com.pridatro.scribe.internal.StringUtils
import com.pridatro.scribe.internal.encoder.BinaryEncoder
import com.pridatro.scribe.internal.eventmanager.EventManager
import com.pridatro.scribe.internal.events.Batch
import com.pridatro.scribe.internal.events.Event
import com.pridatro.scribe.internal.events.LogEvent
import com.pridatro.scribe.internal.events.TrackEvent
import com.pridatro.scribe.internal.network.NetworkRequestManager
import com.pridatro.scribe.internal.network.NetworkResponse
import com.pridatro.scribe.internal.scheduler.ScribeScheduler
import com.pridatro.scribe.internal.storage.SDKStorage

internal class ScribeProcessorImpl(
        networkRequestManagerFactory: NetworkRequestManagerFactory,
        private val binaryEncoder: BinaryEncoder,
        private val eventManager: EventManager,
        private val scribeScheduler: ScribeScheduler,
        private val executorService: ScribeExecutorService,
        private val timeService: ScribeTimeService,
        private val sdkStorage: SDKStorage
): ScribeProcessor {

    /**
     * The elapsedRealtime reading taken when a non-empty batch is handed off; 0 means nothing has
     * been handed off yet, so the next empty tick sends a ping.
     */
    var lastActiveTime: Long = 0
    /**
     * Resolved on the first send, not at construction. Its only use is inside the executor's try
     * block, so a throw from the !! is caught there and the lookup runs again on the next send.
     */
    private val networkRequestManager: NetworkRequestManager by lazy {
        networkRequestManagerFactory.networkRequestManager!!
    }

    override fun isDebugConsoleLogRecordingEnable(): Boolean {
        return eventManager.isAppLevelConsoleLogEnabled()
    }

    override fun initialize() {
        // Runs on each scheduler tick; either branch may reach processAndSend, which pauses
        // further ticks until that send ends.
        this.scribeScheduler.startRunRegular {
            val nextBatch = eventManager.getNextBatchEventsToSend()
            if (nextBatch.events.isEmpty()) {
                checkAndSendPingIfInactive()
            } else {
                processAndSend(nextBatch)
            }
        }
    }

    private fun recordLastActiveTime() {
        lastActiveTime = timeService.elapsedRealtime()
    }

    /**
     * Example: last active at 1,000,000 and now 1,700,000 gives 700,000, which exceeds 600,000 (10
     * * 60 * 1000), so a ping batch goes out.
     */
    private fun checkAndSendPingIfInactive() {
        // if inactive for long time, sent ping
        if (lastActiveTime == 0L || timeService.elapsedRealtime() - lastActiveTime > 10 * 60 * 1000L) {
            LogUtil.d("Inactive for long. So sending ping")
            val batchWithPingEvent = eventManager.getBatchWithPingEvent()
            processAndSend(batchWithPingEvent)
        }
    }

    /**
     * The timestamp is taken on the caller's thread, so it marks when the call was made even
     * though the event manager receives the event later.
     */
    override fun processLogEvent(tag: String, message: String, level: String) {
        LogEvent(
                tag = tag,
                message = message,
                level = level,
                time = timeService.currentTimeMillis()
        ).let {
            scribeScheduler.runAsync {
                eventManager.processNewLogEvent(it)
            }
        }
    }

    override fun processTrackEvent(eventName: String, builder: ScribeAttributeBuilder?) {
        // A null builder gives an empty attribute map; otherwise the built entries go into this
        // new map.
        val map = hashMapOf<String, String>().apply {
            builder?.let { putAll(it.build()) }
        }

        TrackEvent(
                eventName,
                map,
                timeService.currentTimeMillis()
        ).let {
            scribeScheduler.runAsync {
                eventManager.processNewTrackEvent(it)
            }
        }
    }

    /**
     * Empty batches return before touching lastActiveTime or the scheduler, so they neither count
     * as activity nor pause ticks.
     */
    fun processAndSend(
            batch: Batch
    ) {
        if (batch.events.isEmpty()) {
            return
        }

        recordLastActiveTime()
        // Pausing keeps the regular task from taking another batch while this one is in flight.
        // Every path below ends in a resume call, and without it no further ticks are scheduled.
        scribeScheduler.pause()
        executorService.execute {
            try {
                LogUtil.d("Run processAndSend: batchId ${batch.id}; events: ${batch.events.size}")
                // Encoding and the network call run on the executor, off the scheduler thread.
                val encodedData = binaryEncoder.encode(sdkStorage.getAuthToken(), batch.events)
                val response = networkRequestManager.sendDataToEndPoint(encodedData, batch.id)
                if (response.isSuccess) {
                    onSuccessSent(batch.events, batch, response)
                } else {
                    LogUtil.w("processAndSend Failed")
                    scribeScheduler.resume()
                }
            } catch (throwable: Throwable) {
                // dropEvents is not called on this path, so the batch stays with the event
                // manager.
                Log.w(
                        "Scribe",
                        "Error while process & sending original ${batch.events.size} events -> $throwable",
                        throwable
                )
                scribeScheduler.resume()
            }
        }
    }

    /**
     * successSent only feeds the count in the log; the drop is done by batch id. The config update
     * is posted before resume, so on the handler it is queued ahead of an immediate tick.
     */
    private fun onSuccessSent(successSent: List<Event>, batch: Batch, response: NetworkResponse) {
        LogUtil.i("processAndSend Success ${successSent.size} events:\n")
        eventManager.dropEvents(batch.id)

        scribeScheduler.runAsync {
            if (StringUtils.isNotEmpty(response.responsePayload)) {
                eventManager.updateConfig(response.responsePayload)
            }
        }
        // If more batches are waiting, resume posts the next tick with no delay instead of waiting
        // the normal interval.
        scribeScheduler.resume(eventManager.hasBatchToSend())
    }
}
