/*
 * Requests the newest riding order with no body, using a fixed path under AppConfig.baseUrl. The
 * reply is parsed as GCRecentRidingOrders, and an empty response is not allowed.
 */
package com.solrazo.cycle.android.request

import com.solrazo.cycle.android.bean.GCRecentRidingOrders
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.net.AppConfig
import com.solrazo.cycle.android.libcommon.net.api.RequestParams

class NewestRidingOrderRequest : RequestParams() {
    override fun getPath(): String {
        return AppConfig.baseUrl + "/MKridingorder/ridingOrder/getNewestRidingOrder"
    }

    override fun getBody(): Map<String, Any>? = null

    override fun allowEmptyResponse() = false
    override fun getBeanClass(): Class<out GCBaseBean> {
        return GCRecentRidingOrders::class.java
    }
}
