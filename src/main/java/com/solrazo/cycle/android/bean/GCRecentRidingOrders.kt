/*
 * Wraps a read-only List of order beans under orderList, with data class equality.
 */
package com.solrazo.cycle.android.bean

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean

data class GCRecentRidingOrders(val orderList: List<GCOrderBean>): GCBaseBean()
