/*
 * Declares the storage contract for SDK settings and credentials, mostly as getter and setter
 * pairs; the user agent and app session id can be read but not set.
 */
package com.pridatro.scribe.internal.storage

internal interface SDKStorage {
    /**
     * A nullable getter lets a caller see that a value is unset; only the token and public user id
     * setters accept null, which clears the stored value.
     */
    fun getAuthToken(): String?
    fun setAuthToken(authToken: String?)
    fun getUserAgent(): String
    fun getConfig(): String?
    fun setConfig(config: String)
    fun getEventEndPoint(): String
    fun setEventEndPoint(endPoint: String)
    fun getTransmitterEndPoint(): String
    fun setTransmitterEndPoint(endPoint: String)
    fun getClientName(): String
    fun setClientName(clientName: String)
    fun getPublicUserId(): String?
    fun setPublicUserId(publicUserId: String?)
    fun getDevStage(): String?
    fun setDevStage(devStage: String)
    fun getDataConversionCrashEnabled(): Boolean
    fun setDataConversionCrashEnabled(value: Boolean)
    fun getAppSessionID(): String
}
