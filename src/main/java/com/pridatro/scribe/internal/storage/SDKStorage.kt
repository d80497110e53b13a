package com.pridatro.scribe.internal.storage

/**
 * Session and endpoint settings. userAgent and appSessionID are read-only, the rest can be
 * reassigned.
 */
internal interface SDKStorage {
    var authToken: String?
    val userAgent: String
    var config: String
    var eventEndPoint: String
    var transmitterEndPoint: String
    var clientName: String
    var publicUserId: String
    var devStage: String
    var dataConversionCrashEnabled: Boolean
    val appSessionID: String
}
