/*
 * Shows payment methods in a list with a dot image marking one as chosen and reports row clicks to
 * an ItemClickListener. setSelectedPosition overrides each item's pre-selected flag and redraws
 * every row.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.solrazo.cycle.android.bean.GCPaymentMethodBean
import com.solrazo.cycle.android.modules.listener.ItemClickListener
import com.solrazo.wheels.R

class PaymentMethodInfoAdapter(private val context: Context, private var paymentMethods: List<GCPaymentMethodBean>?)  :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: ItemClickListener? = null
    // -1 means nothing chosen yet; the pre-selected flag of each item decides then
    private var selectedPosition = -1
    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // A null list shows no rows at all.
        return if(paymentMethods == null) 0 else paymentMethods!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PaymentMethodInfoViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_payment_method_info, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder !is PaymentMethodInfoViewHolder) return
        // For example, with selectedPosition 2, only row 2 gets the selected dot, whatever the
        // items' flags say.
        if(selectedPosition != -1) {
            if(position == selectedPosition) {
                holder.select?.setImageResource(R.drawable.payment_method_selected_point)
            } else {
                holder.select?.setImageResource(R.drawable.payment_method_unselected_point)
            }
        } else {
            if(paymentMethods?.get(position)?.isPreSelected!!) {
                holder.select?.setImageResource(R.drawable.payment_method_selected_point)
            } else {
                holder.select?.setImageResource(R.drawable.payment_method_unselected_point)
            }
        }
        holder.content?.text = paymentMethods?.get(position)?.paymentContent
        val icon = paymentMethods?.get(position)?.paymentMethodIcon
        // Glide is given the adapter's constructor context, not the row view's context.
        Glide.with(context).load(icon).into(holder.icon!!)
        // The click listener is set again on every bind and captures the position from that bind.
        holder.itemView.setOnClickListener { view -> listener?.onItemClick(view, position) }

    }
}
