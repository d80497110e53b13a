package com.pridatro.scribe.internal.events

/**
 * Represents a track event with a name, optional key-value attributes, and a timestamp.
 *
 * @property trackName The name of the track event.
 * @property attributes Additional attributes associated with the track event (key-value pairs).
 * @property time The timestamp of the track event.
 */
data class TrackEvent(
    val trackName: String,
    val attributes: Map<String, String> = mapOf(),
    val time: Long
)
