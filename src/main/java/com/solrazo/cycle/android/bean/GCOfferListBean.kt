/*
 * Holds redemptions in a mutable ArrayList, so entries can change in place.
 */
package com.solrazo.cycle.android.bean

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean

data class GCOfferListBean(val redemptions: ArrayList<GCRedemptionBean>): GCBaseBean()
