/*
 * Turns log and track events into stored events grouped under batch ids, and hands stored batches
 * back for sending. Each incoming event gets a name, is kept only if qosManager rates it at least
 * QoS.Low, gains session and public-user attributes and a client-name prefix, and is saved under
 * currentBatchId. eventsInBatch and currentBatchId are shared state: a batch opens with a ping
 * event on the first event or when full. Handing out the current batch resets the counter, so the
 * next event opens a new batch.
 */
package com.pridatro.scribe.internal.eventmanager

import com.pridatro.scribe.ScribeLogcatLevel
import com.pridatro.scribe.internal.EventNameConstant
import com.pridatro.scribe.internal.LogUtil
import com.pridatro.scribe.internal.ScribeTimeService
import com.pridatro.scribe.internal.attributes.EnvironmentService
import com.pridatro.scribe.internal.attributes.PrivateAttributeBuilder
import com.pridatro.scribe.internal.events.Batch
import com.pridatro.scribe.internal.events.Event
import com.pridatro.scribe.internal.events.LogEvent
import com.pridatro.scribe.internal.events.TrackEvent
import com.pridatro.scribe.internal.persistence.EventsStorage
import com.pridatro.scribe.internal.qos.QoS
import com.pridatro.scribe.internal.qos.QosManager
import com.pridatro.scribe.internal.storage.SDKStorage

/**
 * The implementation of the EventManager interface responsible for managing and processing events.
 *
 * @param sdkStorage The SDK storage for client name, appSessionId and publicId
 * @param qosManager The quality of Service Manager for managing QoS config.
 * @param eventsStorage The storage for events.
 * @param timeService The ScribeTimeService for handling time-related functions.
 * @param environmentService The EnvironmentService providing the attributes of the ping event.
 * @param maxBatchSize The maximum number of events in a batch.
 */
internal class EventManagerImpl(
    private val sdkStorage: SDKStorage,
    private val qosManager: QosManager,
    private val eventsStorage: EventsStorage,
    private val timeService: ScribeTimeService,
    private val environmentService: EnvironmentService,
    private val maxBatchSize: Int = 1000
) : EventManager {

    // number of events saved in the current batch; 0 means a new batch has to be started
    private var eventsInBatch: Int = 0
    /**
     * Starts as the construction time, but because eventsInBatch starts at 0 the first recorded
     * event replaces it through newBatch.
     */
    var currentBatchId: Long = timeService.currentTimeMillis()

    private fun getClientTypePrefix(): String {
        return "${sdkStorage.getClientName()}."
    }

    override fun getBatchWithPingEvent(): Batch {
        return Batch(timeService.currentTimeMillis(), listOf(getPingEvent()))
    }

    private fun getPingEvent(): Event {
        val event = Event(EventNameConstant.PING, timeService.currentTimeMillis(), environmentService.getEventAttributes())
        if(LogUtil.satisfy(ScribeLogcatLevel.DEBUG)) {
            LogUtil.d("Ping event: $event")
        }
        return event
    }

    override fun isAppLevelConsoleLogEnabled(): Boolean {
        return qosManager.isDebugLogEnable()
    }

    /**
     * Events whose QoS intValue is below that of QoS.Low are skipped; Low and anything above it
     * are recorded.
     */
    private fun shouldRecordEvent(eventName: String): Boolean {
        return getQoSForEvent(eventName).intValue >= QoS.Low.intValue
    }

    private fun getQoSForEvent(eventName: String): QoS {
        return qosManager.getQoSForEvent(eventName)
    }

    override fun updateConfig(config: String) {
        qosManager.updateConfig(config)
    }

    override fun processNewLogEvent(logEvent: LogEvent) {
        val eventName = getEventName(logEvent)
        if (!shouldRecordEvent(eventName)) {
            LogUtil.d("SKIPPED logEvent=$logEvent")
            return
        }

        // A blank tag or message is left out of the attributes rather than stored empty.
        val builder = PrivateAttributeBuilder()
        if (logEvent.tag.isNotBlank())
            builder.tag(logEvent.tag)
        if (logEvent.message.isNotBlank())
            builder.log(logEvent.message)
        recordNewEvent(eventName, logEvent.time, builder.build())
    }

    override fun processNewTrackEvent(trackEvent: TrackEvent) {
        LogUtil.d("processNewTrackEvent trackEvent=$trackEvent")
        val eventName = getEventName(trackEvent)
        if (!shouldRecordEvent(eventName)) {
            return
        }
        recordNewEvent(eventName, trackEvent.time, trackEvent.attributes)
    }

    private fun recordNewEvent(
        eventName: String,
        time: Long,
        attributes: Map<String, String>
    ) {
        // Copied into a new map so the caller's map is not changed; common attributes are put
        // last, so they replace any caller keys of the same name.
        val newAttr = HashMap(attributes)
        LogUtil.d("recordNewEvent: $eventName")
        decorateWithCommonAttributes(newAttr)
        val event = Event(getFinalEventName(eventName), time, newAttr)

        // Either no batch has been opened yet, or the current one was handed out by
        // getNextBatchEventsToSend.
        if (eventsInBatch == 0) {
            newBatch()
        }

        // limit the max number of events per batch
        if (eventsInBatch + 1 > maxBatchSize) {
            // The ping counts toward the limit: with maxBatchSize 1000, newBatch sets the count to
            // 1, and when it reaches 1000 the next event gives 1001 > 1000 and opens a new batch.
            // Each batch therefore holds the ping plus 999 events.
            newBatch()
        }

        eventsInBatch++
        eventsStorage.save(event, currentBatchId)
    }

    private fun newBatch() {
        currentBatchId = timeService.currentTimeMillis()
        // every new batch starts with a ping event
        eventsStorage.save(getPingEvent(), currentBatchId)
        // Set to 1, not 0, so the saved ping is counted and the caller's check at 199 is not
        // triggered again.
        eventsInBatch = 1
    }

    private fun getEventName(event: LogEvent): String {
        return "logs.${event.level}"
    }

    private fun getEventName(event: TrackEvent): String {
        return "track.${event.trackName}"
    }

    private fun getFinalEventName(eventName: String): String {
        return "${getClientTypePrefix()}${eventName}"
    }

    private fun decorateWithCommonAttributes(attr: MutableMap<String, String>) {
        val builder = PrivateAttributeBuilder()
        builder.sessionID(sdkStorage.getAppSessionID())
        // The session id is always added; the public user id is added only when it is non-null and
        // not blank.
        if (sdkStorage.getPublicUserId()?.isNotBlank() == true)
            builder.publicUserId(sdkStorage.getPublicUserId())
        attr.putAll(builder.build())
    }

    override fun getNextBatchEventsToSend(): Batch {
        val batch = eventsStorage.getOldestBatch()

        // If the oldest batch is the one still being filled, the counter is reset so later events
        // start a new batch instead of joining one already handed out.
        if (batch.id == currentBatchId) {
            eventsInBatch = 0
        }

        return batch
    }

    override fun dropEvents(batchId: Long) {
        eventsStorage.dropBatchEvents(batchId)
    }

    override fun hasBatchToSend(): Boolean {
        val nextBatchToSend = eventsStorage.nextBatchToSend()
        // Null means nothing is stored; the batch still being filled is not reported, because more
        // events may yet be added to it.
        return nextBatchToSend != null && nextBatchToSend != currentBatchId
    }

}
