package com.pridatro.scribe.internal.network

/**
 * The outcome of one upload: whether it succeeded, and the reply body (empty unless HTTP 200).
 */
data class NetworkResponse(val isSuccess: Boolean, val responsePayload: String)
