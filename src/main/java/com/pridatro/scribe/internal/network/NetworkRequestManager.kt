/*
 * Sends one batch's bytes, tagged by batch id, and returns the response.
 */
package com.pridatro.scribe.internal.network

internal interface NetworkRequestManager {
    fun sendDataToEndPoint(data: ByteArray, batchId: Long): NetworkResponse
}
