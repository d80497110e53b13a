/*
 * Pairs a charge description text with a mutable ArrayList of PriceBundle entries.
 */
package com.solrazo.cycle.android.bean

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean

import java.util.ArrayList

data class GCMemberBundlesBean(
        val chargeDesc: String,
        val pricingBundles: ArrayList<PriceBundle>
) : GCBaseBean()
