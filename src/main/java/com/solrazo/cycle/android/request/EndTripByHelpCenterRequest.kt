/*
 * Builds the request that ends a riding order through the help center. It posts to a fixed path
 * under AppConfig.baseUrl with the order id, address and problem text, and adds coordinates only
 * when NavigationHelper has a last location.
 */
package com.solrazo.cycle.android.request

import com.solrazo.cycle.android.libcommon.net.AppConfig
import com.solrazo.cycle.android.libcommon.net.api.RequestParams
import com.solrazo.cycle.android.location.NavigationHelper

/**
 * 通过帮助中心结束行程
 */
class EndTripByHelpCenterRequest(
    private val orderId: Long,
    private val address: String,
    private val problem: String,
) : RequestParams() {
    /**
     * The path is built from AppConfig.baseUrl plus a fixed suffix.
     */
    override fun getPath(): String {
        return AppConfig.baseUrl + "/MKridingorder/ridingOrder/endTripByHelpCenter"
    }

    /**
     * The map is untyped, so orderId goes in as a Long here, unlike the pay requests, which send
     * ids as strings; a missing location leaves both coordinate keys out.
     */
    override fun getBody(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["orderId"] = orderId
        map["address"] = address
        map["problem"] = problem
        val lastLocation = NavigationHelper.lastLocation
        if (lastLocation != null) {
            map["longitude"] = lastLocation.longitude
        }
        val lastLocationLatitude = NavigationHelper.lastLocation
        if (lastLocationLatitude != null) {
            map["latitude"] = lastLocationLatitude.latitude
        }
        return map
    }
    override fun allowEmptyResponse() = true

}
