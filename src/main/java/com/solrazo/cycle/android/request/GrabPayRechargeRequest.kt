/*
 * Builds a recharge request for this payment channel, sent to a fixed path under AppConfig.baseUrl
 * with a scene code and optional order and bundle ids.
 */
package com.solrazo.cycle.android.request

import com.solrazo.cycle.android.libcommon.net.AppConfig
import com.solrazo.cycle.android.libcommon.net.api.RequestParams

/*
 grabPay 充值请求类
*/

class GrabPayRechargeRequest(
    private val scene: Int,
    private val orderId: Long?,
    private val bundleId: Int?
) : RequestParams() {
    override fun getPath(): String {
        return AppConfig.baseUrl + "/MKPay/pay/grabPay/rechargeV2"
    }

    override fun getBody(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["scene"] = scene
        // A null id is left out of the map rather than sent; a present id is sent as a string,
        // e.g. orderId 42L becomes "42".
        orderId?.apply {
            map["orderId"] = orderId.toString()
        }
        bundleId?.apply {
            map["bundleId"] = bundleId.toString()
        }
        return map
    }
}
