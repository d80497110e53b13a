/*
 * Keeps the how-to-ride text in a process-wide singleton. loadHowToRideText sends a request only
 * while nothing is cached, and Callback stores the response bean.
 */
package com.solrazo.cycle.android.modules.other

import com.solrazo.cycle.android.bean.GCHowToRideTextBean
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.request.HowToRideRequest

object HowToRideManager {

    var howToRideText: GCHowToRideTextBean? = null


    fun loadHowToRideText() {
        if (null == howToRideText) {
            HowToRideRequest().apply {
                this.listener = Callback()
            }.let {
                ApiRequest.send(it)
            }
        }

    }


    class Callback : ResponseListener() {
        override fun onBeanSuccess(bean: GCBaseBean?) {
            super.onBeanSuccess(bean)
            // If the bean is null, the cache stays null, so the next load call requests it again.
            howToRideText = bean as GCHowToRideTextBean?
        }
    }
}
