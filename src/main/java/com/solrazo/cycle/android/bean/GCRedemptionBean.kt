/*
 * Pairs one offer with a Long redemptionID; equality compares both fields.
 */
package com.solrazo.cycle.android.bean

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean

data class GCRedemptionBean(val offer: GCOfferBean, val redemptionID: Long) : GCBaseBean()
