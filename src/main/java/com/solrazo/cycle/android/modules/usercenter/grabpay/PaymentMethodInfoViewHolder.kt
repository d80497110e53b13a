package com.solrazo.cycle.android.modules.usercenter.grabpay

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solrazo.wheels.R

/**
 * Each view is looked up once, when the holder is created.
 */
class PaymentMethodInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    val icon : ImageView? = itemView?.findViewById(R.id.payment_icon)
    val select : ImageView? = itemView?.findViewById(R.id.payment_select)
    val content : TextView? = itemView?.findViewById(R.id.payment_content)
}
