package com.pridatro.scribe.internal.attributes

/**
 * Setters skip null input and leave the key absent; calling a setter again overwrites the earlier
 * value.
 */
internal data class PrivateAttributeBuilder(
    private var attributeMap: MutableMap<String, String> = HashMap()
) {
    /**
     * Returns the backing map itself, so later setter calls on this builder also change it.
     */
    fun build() = attributeMap
    fun log(log: String?) = apply { log?.let { attributeMap["log"] = it } }
    fun sessionID(log: String?) =
        apply { log?.let { attributeMap["sid"] = it } }

    fun appVersionName(log: String?): PrivateAttributeBuilder =
        apply { log?.let { attributeMap["avn"] = it } }

    fun deviceID(log: String?): PrivateAttributeBuilder =
        apply { log?.let { attributeMap["dvi"] = it } }

    fun appId(log: String?): PrivateAttributeBuilder =
        apply { log?.let { attributeMap["aid"] = it } }

    fun deviceBrand(log: String?): PrivateAttributeBuilder =
        apply { log?.let { attributeMap["dvn"] = it } }

    fun deviceModel(log: String?): PrivateAttributeBuilder =
        apply { log?.let { attributeMap["dvm"] = it } }

    fun deviceOSType(): PrivateAttributeBuilder = apply {
        attributeMap["ost"] = "Android"
    }

    fun deviceOSVersion(log: String?): PrivateAttributeBuilder =
        apply { log?.let { attributeMap["osv"] = it } }

    /**
     * Stored using Double.toString, so 3.5 becomes "3.5".
     */
    fun deviceRam(log: Double?): PrivateAttributeBuilder =
        apply { log?.let { attributeMap["dvr"] = it.toString() } }

    fun publicUserId(log: String?) =
        apply { log?.let { attributeMap["pid"] = it } }

    fun tag(log: String?) =
        apply { log?.let { attributeMap["tag"] = it } }

    /**
     * Only the first two entries are used, and arrays shorter than two add nothing; [1080, 1920]
     * gives "1080,1920".
     */
    fun screenResolution(screenResolution: IntArray?): PrivateAttributeBuilder =
        apply {
            screenResolution?.let {
                if (it.size > 1)
                    attributeMap["res"] =
                        "${screenResolution[0]},${screenResolution[1]}"
            }
        }

    fun deviceLocale(log: String?): PrivateAttributeBuilder =
        apply { log?.let { attributeMap["dlc"] = it } }

    fun carrierName(log: String?): PrivateAttributeBuilder =
        apply { log?.let { attributeMap["crn"] = it } }

    fun networkType(log: String?): PrivateAttributeBuilder =
        apply { log?.let { attributeMap["nwt"] = it } }

    fun scribeSDKVersion(): PrivateAttributeBuilder =
        apply { attributeMap["ssv"] = "1.3.2" }

    fun devStage(log: String?): PrivateAttributeBuilder =
        apply { log?.let { attributeMap["stage"] = it } }

    /**
     * Unlike the other setters, it takes a non-null value and always sets the key.
     */
    fun clientName(attVal: String) =
        apply { attributeMap["src"] = attVal }
}
