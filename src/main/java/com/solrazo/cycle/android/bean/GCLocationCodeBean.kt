/*
 * Ties a numeric city id to its city code and country code strings.
 */
package com.solrazo.cycle.android.bean

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean

data class GCLocationCodeBean(val cityId: Int,
                              val cityCode: String,
                              val countryCode: String)
    : GCBaseBean()
