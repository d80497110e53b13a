package com.pridatro.scribe.internal.helper

import com.pridatro.scribe.ScribeLocationManager
import com.pridatro.scribe.internal.UserLocation

/**
 * Device, app and location details read from the platform, plus string storage in shared
 * preferences.
 */
internal interface AndroidHelper {
    val appPackageName: String?
    val appVersionName: String?
    val networkConnectionType: String?
    val telcoProvider: String?
    val osVersion: String?
    val deviceBrand: String?
    val deviceModel: String?
    val locale: String?
    val deviceId: String
    val screenResolution: IntArray

    var locationManager: ScribeLocationManager?
    val lastKnownLocationData: UserLocation?

    val deviceRam: Double

    fun saveInSharedPreference(key: String, value: String)
    fun getStringFromSharedPreference(key: String): String
}
