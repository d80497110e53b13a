/*
 * Carries two string lists, one of things to do and one of things not to do.
 */
package com.solrazo.cycle.android.bean

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean

data class GCUseRideSafeBean(
    val doList: ArrayList<String>,
    val doNotList: ArrayList<String>
) : GCBaseBean()
