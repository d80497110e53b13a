package com.pridatro.scribe.internal.eventmanager

import com.pridatro.scribe.internal.events.Batch
import com.pridatro.scribe.internal.events.LogEvent
import com.pridatro.scribe.internal.events.TrackEvent

/**
 * An interface for managing and processing events.
 */
internal interface EventManager {

    /**
     * Retrieves the next batch of events that are ready to be sent.
     *
     * @return A Batch containing the next set of events to be sent.
     */
    fun getNextBatchEventsToSend(): Batch

    /**
     * Checks if there are any batches of events ready to be sent.
     *
     * @return True if there is a batch of events ready to be sent, false otherwise.
     */
    fun hasBatchToSend(): Boolean

    /**
     * Drops events associated with the specified batch identifier.
     *
     * @param batchId The unique identifier of the batch to be dropped.
     */
    fun dropEvents(batchId: Long)

    /**
     * Processes a new log event.
     *
     * @param logEvent The log event to be processed.
     */
    fun processNewLogEvent(logEvent: LogEvent)

    /**
     * Processes a new track event.
     *
     * @param trackEvent The track event to be processed.
     */
    fun processNewTrackEvent(trackEvent: TrackEvent)

    /**
     * Checks whether the application-level console logging is enabled.
     *
     * @return True if application-level console logging is enabled, false otherwise.
     */
    fun isAppLevelConsoleLogEnabled(): Boolean

    /**
     * Updates the configuration settings for the event manager.
     *
     * @param config The new configuration settings as a string.
     */
    fun updateConfig(config: String)

    /**
     * Retrieves a batch containing a ping event.
     *
     * @return A Batch containing a ping event.
     */
    fun getBatchWithPingEvent(): Batch

}
