/*
 * Lists redemption coupons in a RecyclerView, with one blank header row above them. Position 0 is
 * always the blank row, and position n shows coupon n-1. onBindViewHolder stores that coupon index
 * in the row's tag. Both the row and its use-now button pass the index to the ItemClickListener
 * set through setItemClickListener.
 */
package com.solrazo.cycle.android.modules.promo.adapter

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView.Adapter
import android.support.v7.widget.RecyclerView.ViewHolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solrazo.cycle.android.bean.GCRedemptionBean
import com.solrazo.cycle.android.libcommon.utils.TimeUtils
import com.solrazo.cycle.android.modules.listener.ItemClickListener
import com.solrazo.wheels.R

class CouponAdapter(activity: Activity, data: ArrayList<GCRedemptionBean>) : Adapter<ViewHolder>() {
    /**
     * The caller's list is kept by reference, so changes to it show up once the adapter is
     * notified.
     */
    private var coupons: List<GCRedemptionBean> = data
    private val context: Context = activity
    private var listener: ItemClickListener? = null

    inner class CouponViewHolder(itemView: View) : ViewHolder(itemView) {

        /**
         * Each lookup uses !!, so item_coupon_view must contain all four views or inflation of a
         * row crashes.
         */
        val offerImage: ImageView = itemView.findViewById(R.id.offer_img)!!
        val offerName: TextView = itemView.findViewById(R.id.offer_name)!!
        val deadlineText: TextView = itemView.findViewById(R.id.deadline)!!
        val useNowButton: TextView = itemView.findViewById(R.id.use_now)!!

        init {
            itemView.setOnClickListener {
                // The tag holds the coupon index, not the adapter position. A click on adapter row
                // 3 reports index 2.
                listener?.onItemClick(itemView, itemView.tag as Int)
            }

            useNowButton.setOnClickListener {
                listener?.onItemClick(useNowButton, itemView.tag as Int)
            }
        }

    }
    inner class BlankViewHolder(itemView: View) : ViewHolder(itemView)

    companion object {
        private const val TYPE_BLANK = 1
        private const val TYPE_ITEM = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any view type other than TYPE_BLANK inflates a coupon row.
        return if (viewType != TYPE_BLANK) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_coupon_view, parent, false)
            CouponViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_coupon_blank_view, parent, false)
            BlankViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        // The extra row is the blank header, so an empty list still shows one row.
        return coupons.size + 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is CouponViewHolder) {
            // Shifts past the header, so adapter position 1 binds coupon 0. BlankViewHolder rows
            // bind nothing.
            val offerPosition = position - 1
            holder.offerName.text = coupons[offerPosition].offer.name
            Glide.with(context).applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.iv_promo_code_empty)).load(coupons[offerPosition].offer.img).into(holder.offerImage)
            // Fills the valid_till string with the deadline formatted as "dd MMM yyyy".
            holder.deadlineText.text = String.format(context.getString(R.string.valid_till),
                TimeUtils.formatDate(coupons[offerPosition].offer.deadline, "dd MMM yyyy"))
            holder.itemView.tag = offerPosition
        }
    }

    fun setItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_BLANK else TYPE_ITEM
    }
}
