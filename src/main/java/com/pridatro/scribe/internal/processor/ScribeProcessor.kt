/*
 * Declares the calls for recording log and track events, plus a setup call and a query for the
 * console-log flag.
 */
package com.pridatro.scribe.internal.processor

import com.pridatro.scribe.ScribeAttributeBuilder

interface ScribeProcessor {

    fun initialize()

    fun isDebugConsoleLogRecordingEnable(): Boolean

    fun processLogEvent(
            tag: String,
            message: String,
            level: String
    )

    fun processTrackEvent(
            eventName: String,
            builder: ScribeAttributeBuilder?
    )
}
