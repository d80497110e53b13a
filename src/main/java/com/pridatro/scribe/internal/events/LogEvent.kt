package com.pridatro.scribe.internal.events

/**
 * Represents a log event with a tag, message, and log level.
 *
 * @property tag The tag associated with the log event.
 * @property message The message content of the log event.
 * @property level The log level of the event.
 * @property time The timestamp of the log event.
 */
data class LogEvent(
    val tag: String,
    val message: String,
    val level: String,
    val time: Long
)
