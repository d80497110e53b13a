/*
 * Wraps a read-only List of bikes; the empty class body adds nothing.
 */
package com.solrazo.cycle.android.bean

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean

data class GCParkingBikeListBean(val bikes: List<GCBikeBean>): GCBaseBean() {
}
