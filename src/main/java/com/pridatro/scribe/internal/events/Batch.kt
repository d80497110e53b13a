package com.pridatro.scribe.internal.events

/**
 * Represents a batch of events with a unique identifier.
 *
 * @property id The unique identifier of the batch.
 * @property events The list of events belonging to the batch.
 */
data class Batch(
    val id: Long,
    val events: List<Event> = emptyList()
)
