/*
 * Instructional text held as a list of string lists.
 */
package com.solrazo.cycle.android.bean

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean

data class GCHowToRideTextBean(
        val howToRideText: List<List<String>>
) : GCBaseBean()
