package com.solrazo.cycle.android.bean

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean

/**
 * Nested list whose levels may both be empty. Nothing enforces a row length.
 */
data class GCHowToTideTextBean(
        val howToRideText: List<List<String>>
) : GCBaseBean()
