/*
 * Collects device and app attributes into a map under short fixed keys through chainable setters
 * that each return the same builder. A setter that takes a nullable value does nothing on null, so
 * any earlier entry under that key stays. A later non-null call replaces the earlier value. build
 * returns the underlying mutable map itself, so setter calls made on the same builder after build
 * still change the map that was returned.
 */
package com.pridatro.scribe.internal.attributes

internal data class PrivateAttributeBuilder(
    private var attributeMap: MutableMap<String, String> = HashMap()
) {
    fun build() = attributeMap
    fun log(log: String?) = apply { log?.let { attributeMap["log"] = it } }
    fun sessionID(value: String?) =
        apply { value?.let { attributeMap["sid"] = it } }

    fun appVersionName(value: String?): PrivateAttributeBuilder =
        apply { value?.let { attributeMap["avn"] = it } }

    fun deviceID(value: String?): PrivateAttributeBuilder =
        apply { value?.let { attributeMap["dvi"] = it } }

    fun appId(value: String?): PrivateAttributeBuilder =
        apply { value?.let { attributeMap["aid"] = it } }

    fun deviceBrand(value: String?): PrivateAttributeBuilder =
        apply { value?.let { attributeMap["dvn"] = it } }

    fun deviceModel(value: String?): PrivateAttributeBuilder =
        apply { value?.let { attributeMap["dvm"] = it } }

    /**
     * Always writes the same OS name; it takes no input.
     */
    fun deviceOSType(): PrivateAttributeBuilder = apply {
        attributeMap["ost"] = "Android"
    }

    fun deviceOSVersion(value: String?): PrivateAttributeBuilder =
        apply { value?.let { attributeMap["osv"] = it } }

    /**
     * Stored with Double.toString, so 3.5 becomes "3.5" and no fixed number of digits is applied.
     */
    fun deviceRam(value: Double?): PrivateAttributeBuilder =
        apply { value?.let { attributeMap["dvr"] = it.toString() } }

    fun publicUserId(value: String?) =
        apply { value?.let { attributeMap["pid"] = it } }

    fun tag(value: String?) =
        apply { value?.let { attributeMap["tag"] = it } }

    /**
     * Uses only the first two entries, joined by a comma. For example, [1080, 2340] becomes
     * "1080,2340". A null array, or one with fewer than two entries, adds nothing.
     */
    fun screenResolution(screenResolution: IntArray?): PrivateAttributeBuilder =
        apply {
            screenResolution?.let {
                if (it.size > 1)
                    attributeMap["res"] =
                        "${screenResolution[0]},${screenResolution[1]}"
            }
        }

    fun deviceLocale(value: String?): PrivateAttributeBuilder =
        apply { value?.let { attributeMap["dlc"] = it } }

    fun carrierName(value: String?): PrivateAttributeBuilder =
        apply { value?.let { attributeMap["crn"] = it } }

    fun networkType(value: String?): PrivateAttributeBuilder =
        apply { value?.let { attributeMap["nwt"] = it } }

    /**
     * Writes a hard-coded version string rather than a value passed in.
     */
    fun scribeSDKVersion(): PrivateAttributeBuilder =
        apply { attributeMap["ssv"] = "1.3.2" }

    fun devStage(value: String?): PrivateAttributeBuilder =
        apply { value?.let { attributeMap["stage"] = it } }

    /**
     * Unlike the other value setters, this one takes a non-null value, so it always writes the
     * entry, even an empty string.
     */
    fun clientName(value: String) =
        apply { attributeMap["src"] = value }
}
