/*
 * Search suggestion with Double coordinates, longitude declared first, plus full text and address
 * strings.
 */
package com.solrazo.cycle.android.bean

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean

data class GCSearchSuggestionBean(val longitude: Double, val latitude: Double, val fullText: String, val address: String): GCBaseBean()
