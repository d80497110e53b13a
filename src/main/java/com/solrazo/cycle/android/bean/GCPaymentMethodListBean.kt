/*
 * Wraps payment methods in a read-only List under the field named result.
 */
package com.solrazo.cycle.android.bean

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean

data class GCPaymentMethodListBean(val result: List<GCPaymentMethodBean>): GCBaseBean()
