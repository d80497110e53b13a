/*
 * Callback through which promo screens hand an offer redemption onward.
 */
package com.solrazo.cycle.android.modules.promo.listener

import com.solrazo.cycle.android.bean.GCOfferBean

interface OfferRedeemListener {
    fun onRedeem(type: Int, data: GCOfferBean?, redemptionID: Long?)
}
