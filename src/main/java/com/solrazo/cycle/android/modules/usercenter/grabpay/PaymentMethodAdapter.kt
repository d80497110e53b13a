/*
 * Shows the user's payment methods as rows with a switch for making one primary, or one "set up"
 * row when the list is empty. The list arrives through setPaymentMethodList, and the chosen ID
 * arrives through setSelectedPaymentTypeId or is cleared by clearSelection; each of these redraws
 * every row. Each switch carries its payment type ID as a tag and reports changes to the listener
 * held in checkedChangeListener. That listener is handed to a holder only when the holder is
 * created, so setOnCheckedChangeListener should be called before rows are first laid out.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.bumptech.glide.Glide
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.bean.GCPaymentMethodBean
import com.solrazo.cycle.android.bean.GCPaymentMethodListBean
import com.solrazo.cycle.android.bean.getPaymentMethodCount
import com.solrazo.cycle.android.bean.isPaymentMethodListEmpty
import com.solrazo.wheels.R

class PaymentMethodAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val TYPE_ITEM = 1
    private val TYPE_NO_PAYMENT = 3
    /**
     * Passed into each ToggleViewHolder's constructor, so holders created earlier keep whatever
     * listener was set at that time, possibly null.
     */
    private var checkedChangeListener: CompoundButton.OnCheckedChangeListener? = null
    private var paymentMethodList: GCPaymentMethodListBean? = null

    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        checkedChangeListener = listener
    }

    fun setPaymentMethodList(list: GCPaymentMethodListBean?) {
        paymentMethodList = list
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the empty-list case uses the set-up layout; every other view type gets a toggle
        // row.
        if(viewType == TYPE_NO_PAYMENT) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_no_payment_method, parent, false)
            return SetUpViewHolder(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_payment, parent, false)
        return ToggleViewHolder(view, checkedChangeListener)

    }

    // An empty list still shows a single "set up" row
    override fun getItemCount(): Int {
        return if (isPaymentMethodListEmpty(paymentMethodList)) 1 else getPaymentMethodCount(
                paymentMethodList
        )
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends on the whole list, not on position, so all rows share one type at any
        // moment.
        return if (isPaymentMethodListEmpty(paymentMethodList)) TYPE_NO_PAYMENT else TYPE_ITEM
    }

    private fun getItem(position: Int): GCPaymentMethodBean? {
        return if(paymentMethodList?.result == null) null else paymentMethodList?.result?.get(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder !is ToggleViewHolder) return
        val item = getItem(position) ?: return
        // The tag is the only per-row data on the switch, and the shared listener can read it from
        // the CompoundButton it is given.
        holder.toggle.tag = item.paymentTypeID
        Glide.with(holder.itemView.context).load(item.paymentMethodIcon).into(holder.icon)
        holder.desc.text = item.paymentContent

        // The primary row's switch is checked and disabled so it cannot be turned off here; the
        // other rows stay enabled so they can be made primary.
        fun setSelected(isSelected: Boolean) {
            if (isSelected) {
                holder.primary.setText(R.string.primary)
                holder.toggle.isEnabled = false
                // The listener stays attached while binding, so setting isChecked here also calls
                // it whenever the state actually changes.
                holder.toggle.isChecked = true
            } else {
                holder.primary.setText(R.string.set_as_primary)
                holder.toggle.isEnabled = true
                holder.toggle.isChecked = false
            }
        }

        // An explicit ID overrides every item's pre-selected flag: with "B" chosen, only row B is
        // checked, even if row A is flagged as pre-selected.
        if (selectedPaymentTypeId != null) {
            setSelected(selectedPaymentTypeId == item.paymentTypeID)
        } else {
            setSelected(item.isPreSelected)
        }
    }

    /**
     * Null means that no explicit choice has been made yet.
     */
    private var selectedPaymentTypeId: String? = null
    fun setSelectedPaymentTypeId(paymentTypeID: String) {
        this.selectedPaymentTypeId = paymentTypeID
        notifyDataSetChanged()
    }

    /**
     * Forgets the chosen ID, so every row shows its pre-selected flag again.
     */
    fun clearSelection() {
        this.selectedPaymentTypeId = null
        notifyDataSetChanged()
    }

    class ToggleViewHolder(itemView: View, listener: CompoundButton.OnCheckedChangeListener?) :
        RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_pay)
        val desc: TextView = itemView.findViewById(R.id.tv_desc)
        val primary: TextView = itemView.findViewById(R.id.tv_primary)
        val toggle: Switch = itemView.findViewById(R.id.toggle)

        init {
            toggle.setOnCheckedChangeListener(listener)
        }
    }

    class SetUpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<View>(R.id.tv_set_up).setOnClickListener {
                WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.SETUP_PAYMENT_METHOD_CLICKED, WheelsAnalytics.ScreenState.GRABPAY_WALLET)
                GCSetUpPaymentMethodActivity.start(itemView.context)
            }
        }

    }
}
