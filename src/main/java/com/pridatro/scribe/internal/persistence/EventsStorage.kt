package com.pridatro.scribe.internal.persistence

import com.pridatro.scribe.internal.events.Batch
import com.pridatro.scribe.internal.events.Event

/**
 * Events are grouped by batch id. A batch is read, sent and dropped as a unit, oldest first.
 */
internal interface EventsStorage {
    /**
     * Write an event to the storage with batch id.
     *
     * @param event event to write
     * @param identifier batch id
     */
    fun save(event: Event, identifier: Long)

    /**
     * Get oldest batch of events from the storage.
     *
     * @return oldest batch of events.
     */
    fun getOldestBatch(): Batch

    /**
     * Remove events from the storage by batch id.
     *
     * @param batchId batch identifier.
     */
    fun dropBatchEvents(batchId: Long)

    /**
     * Get identifier of the next batch to send.
     *
     * @return oldest batch id in the storage, or null if there is none.
     */
    fun nextBatchToSend(): Long?
}
