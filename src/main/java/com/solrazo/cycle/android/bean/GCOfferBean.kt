/*
 * Offer record with eight constructor fields that all take part in data class equality, hashing
 * and copy().
 */
package com.solrazo.cycle.android.bean

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean

data class GCOfferBean(val id: String, val consumed: Boolean, val name: String, val deadline: Double,
                       val img: String, val des: String, val coverImg: String, val promoCodeUUID: String): GCBaseBean()
