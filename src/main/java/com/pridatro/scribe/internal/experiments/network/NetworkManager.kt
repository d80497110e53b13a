/*
 * Contract for fetching experiment variables from the transmitter service.
 */
package com.pridatro.scribe.internal.experiments.network

interface NetworkManager {

    fun requestVariables(params: TransmitterParameters): Map<String, Any>

}
