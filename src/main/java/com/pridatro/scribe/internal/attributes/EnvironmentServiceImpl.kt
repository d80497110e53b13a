/*
 * Assembles string attribute maps that describe the app, device, network and last known location,
 * using values read from AndroidHelper and SDKStorage. Device facts that do not change are
 * gathered once, on first use, and reused. Network type and location are read again on every call.
 * The event and variable maps differ only in that the variable map also carries the client name.
 */
package com.pridatro.scribe.internal.attributes

import com.pridatro.scribe.ScribeAttributeBuilder
import com.pridatro.scribe.internal.helper.AndroidHelper
import com.pridatro.scribe.internal.storage.SDKStorage

internal class EnvironmentServiceImpl(
    private var androidHelper: AndroidHelper,
    private var sdkStorage: SDKStorage
) : EnvironmentService {

    /**
     * Built on the first call to either getter and then cached for the lifetime of this instance,
     * so later changes to the stored dev stage are not picked up.
     */
    private val staticDeviceAttributes by lazy {
        PrivateAttributeBuilder()
            .appVersionName(androidHelper.getAppVersionName())
            .deviceID(androidHelper.getDeviceId())
            .appId(androidHelper.getAppPackageName())
            .deviceBrand(androidHelper.getDeviceBrand())
            .deviceModel(androidHelper.getDeviceModel())
            .deviceOSType()
            .deviceOSVersion(androidHelper.getOsVersion())
            .scribeSDKVersion()
            .screenResolution(androidHelper.getScreenResolution())
            .deviceLocale(androidHelper.getLocale())
            .carrierName(androidHelper.getTelcoProvider())
            .deviceRam(androidHelper.getDeviceRam())
            .devStage(sdkStorage.getDevStage())
            .build()
    }

    override fun getEventAttributes(): Map<String, String> = getCurrentAttributes(false)

    override fun getVariableAttributes() = getCurrentAttributes(true)

    private fun getCurrentAttributes(includeClientName: Boolean): Map<String, String> {
        // A fresh map on every call, so callers may change it without affecting later results.
        val activeAttributes = HashMap<String, String>()
        if (includeClientName) {
            val clientNameAttributes =
                PrivateAttributeBuilder().clientName(sdkStorage.getClientName()).build()
            activeAttributes.putAll(clientNameAttributes)
        }
        // Maps are merged in a fixed order: client name, then static device, then network, then
        // location. When two maps share a key, the later one overwrites the earlier one.
        activeAttributes.putAll(staticDeviceAttributes)
        val networkAttributes = PrivateAttributeBuilder()
            .networkType(androidHelper.getNetworkConnectionType())
            .build()
        activeAttributes.putAll(networkAttributes)
        // Location is optional; when there is no last known location, the result has no location
        // entries.
        val userLocation = androidHelper.getLastKnownLocationData()
        userLocation?.let { location ->
            val locationAttributes =
                ScribeAttributeBuilder().location(location.latitude, location.longitude).build()
            activeAttributes.putAll(locationAttributes)
        }
        return activeAttributes
    }
}
