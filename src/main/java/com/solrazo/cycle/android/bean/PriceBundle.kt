/*
 * Immutable bean for one bundle offer, with price and prime price kept as display strings beside a
 * currency symbol; every field is non-null in Kotlin, including primePrice.
 */
package com.solrazo.cycle.android.bean

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean

data class PriceBundle(
    val id: Int,            //套餐id，必填字段
    val currency: String,   //货币符号，必填字段
    val price: String,         //套餐价格，必填字段
    val primePrice : String,    //套餐优惠价格
    val duration: String,         //套餐时长，必填字段
    val leftTimes: Int,         //套餐剩余使用次数，必填字段
    val leftTimesDes: String,   //套餐剩余时长，必填字段
    val title: String           //套餐名称，必填字段
) : GCBaseBean()
