/*
 * Declares per-event QoS lookup, config updates and a debug-log flag query.
 */
package com.pridatro.scribe.internal.qos

interface QosManager {

    fun getQoSForEvent(name: String): QoS

    fun updateConfig(qosConfig: String)

    fun isDebugLogEnable(): Boolean
}
