/*
 * Null-safe checks on a payment method list bean's result size, exposed to Java as static
 * PaymentMethodListUtils methods; a null bean counts as empty with zero items.
 */
@file:JvmName("PaymentMethodListUtils")

package com.solrazo.cycle.android.bean

fun isPaymentMethodListEmpty(bean: GCPaymentMethodListBean?): Boolean {
    return bean == null || bean.result.size == 0
}

fun getPaymentMethodCount(bean: GCPaymentMethodListBean?): Int {
    return bean?.let { bean.result.size } ?: 0
}
