/*
 * Fetches payment info for a scene, optionally tied to an order or a bundle. The body is built the
 * same way as in the recharge request, and the reply is parsed as GCPaymentInfoBean with an empty
 * response not allowed.
 */
package com.solrazo.cycle.android.request

import com.solrazo.cycle.android.bean.GCPaymentInfoBean
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.net.AppConfig
import com.solrazo.cycle.android.libcommon.net.api.RequestParams

class PayInfoRequest(
    private val scene: Int,
    private val orderId: Long?,
    private val bundleId: Int?
) : RequestParams() {
    override fun getPath(): String {
        return AppConfig.baseUrl + "/MKcore/pay/payInfo"
    }

    override fun getBody(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["scene"] = scene
        // Each id is turned into a string when present and omitted when null.
        orderId?.apply {
            map["orderId"] = orderId.toString()
        }
        bundleId?.apply {
            map["bundleId"] = bundleId.toString()
        }
        return map
    }

    override fun getBeanClass(): Class<out GCBaseBean> = GCPaymentInfoBean::class.java

    override fun allowEmptyResponse() = false

}
