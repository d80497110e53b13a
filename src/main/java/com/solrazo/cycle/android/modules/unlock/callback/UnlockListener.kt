package com.solrazo.cycle.android.modules.unlock.callback

import com.solrazo.cycle.android.bean.GCOrderBean

/**
 * The outcome of an unlock that UnlockOwnManager polls for: the trip started (order status 1) or
 * the unlock failed (status 4).
 */
interface UnlockListener {
    fun onUnlockSuccess(orderBean: GCOrderBean?)

    fun onUnlockError(errorCode: Int, errorMsg: String)
}
