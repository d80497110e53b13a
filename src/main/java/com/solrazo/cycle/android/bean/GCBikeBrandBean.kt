/*
 * Immutable description of one bike: its identifiers, brand, battery level and parking fine. When
 * no estimate text is passed, estimateDes falls back to "--".
 */
package com.solrazo.cycle.android.bean

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean

data class GCBikeBrandBean(val bikeNo: String,
                           val billingId: String,
                           val viewId: String,
                           val brandName: String,
                           val estimateDes: String = "--",
                           val brandId: Int,
                           val batteryLevel: Int,
                           val parkingFine: String)
    : GCBaseBean()
