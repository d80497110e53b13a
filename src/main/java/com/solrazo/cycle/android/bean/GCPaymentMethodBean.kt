/*
 * Payment option whose isPreSelected flag is a var, defaults to false, and counts toward data
 * class equality.
 */
package com.solrazo.cycle.android.bean

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean

data class GCPaymentMethodBean(val paymentContent: String, val paymentMethodIcon: String, val paymentTypeID: String, var isPreSelected: Boolean = false): GCBaseBean()
