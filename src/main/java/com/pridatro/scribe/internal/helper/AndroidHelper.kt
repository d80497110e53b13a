/*
 * Gathers the device, app, network, location and key-value storage queries the library needs into
 * one internal contract.
 */
package com.pridatro.scribe.internal.helper

import com.pridatro.scribe.ScribeLocationManager
import com.pridatro.scribe.internal.UserLocation

internal interface AndroidHelper {
    fun getAppPackageName(): String?
    fun getAppVersionName(): String?
    fun getNetworkConnectionType(): String?
    fun getTelcoProvider(): String?
    fun getOsVersion(): String?
    fun getDeviceBrand(): String?
    fun getDeviceModel(): String?
    fun getLocale(): String?
    fun getDeviceId(): String
    fun getScreenResolution(): IntArray

    /**
     * The location manager is kept through this getter and setter pair, and it may be null.
     */
    fun getLocationManager(): ScribeLocationManager?
    fun setLocationManager(locationManager: ScribeLocationManager?)
    fun getLastKnownLocationData(): UserLocation?

    fun getDeviceRam(): Double

    fun saveInSharedPreference(key: String, value: String)
    fun getStringFromSharedPreference(key: String): String?
}
