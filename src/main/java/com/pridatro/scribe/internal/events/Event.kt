package com.pridatro.scribe.internal.events

/**
 * Represents an event with a name, timestamp, and optional key-value attributes.
 *
 * @property name The name of the event.
 * @property time The timestamp of the event.
 * @property attributes Additional attributes associated with the event (key-value pairs).
 */
data class Event(
    val name: String,
    val time: Long,
    val attributes: Map<String, String> = mapOf()
)
