package com.solrazo.cycle.android.modules.other

import com.solrazo.cycle.android.bean.GCHowToTideTextBean
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.request.HowToTideRequest

object HowToTideManager {

    var howToTideText: GCHowToTideTextBean? = null


    /**
     * Only the presence of a cached bean is checked, so calls made while a request is still in
     * flight each send another one.
     */
    fun loadHowToTideText() {
        if (null == howToTideText) {
            HowToTideRequest().apply {
                this.listener = Callback()
            }.let {
                ApiRequest.send(it)
            }
        }

    }


    class Callback : ResponseListener() {
        override fun onBeanSuccess(bean: GCBaseBean?) {
            super.onBeanSuccess(bean)
            // A null bean clears the cache, so the next load call fetches again.
            howToTideText = bean as GCHowToTideTextBean?
        }
    }
}
