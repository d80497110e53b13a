/*
 * Feeds a RecyclerView with one plan-status card at position 0, followed by one row per entry in
 * data. getItemViewType picks the layout by position, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder fills it. The card's content comes from UserInfoManager and
 * ContentConfigManager rather than from data. Binding stores an index in each row's itemView tag,
 * which the holders' click handlers pass to the ItemClickListener. The listener is handed to each
 * holder when it is created, so setListener must run before holders are created for clicks to
 * reach it.
 */
package com.solrazo.cycle.android.modules.main.feed

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.ViewHolder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.solrazo.cycle.android.bean.GCFeedCardActivityBean
import com.solrazo.cycle.android.libcommon.content.ContentConfigManager
import com.solrazo.cycle.android.libcommon.user.UserInfoManager
import com.solrazo.cycle.android.libcommon.utils.FontManager
import com.solrazo.cycle.android.libcommon.utils.SpanTextParser
import com.solrazo.cycle.android.modules.listener.ItemClickListener
import com.solrazo.wheels.R

class FeedCardAdapter(private val context: Context,
                      private var data: ArrayList<GCFeedCardActivityBean>) : RecyclerView.Adapter<ViewHolder>() {

    companion object {
        const val TYPE_FEED_CARD = 1
        const val TYPE_FEED_ACTIVITY = 2
    }

    private var listener: ItemClickListener? = null

    /**
     * The extra item is the status card; with 3 entries in data there are 4 positions, with 1 to 3
     * showing data[0] to data[2].
     */
    override fun getItemCount() = data.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        val viewHolder: ViewHolder
        when (viewType) {
            TYPE_FEED_CARD -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_feed_card, parent, false)
                viewHolder = FeedCardViewHolder(view, listener)
            }
            else -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_feed_card_activity, parent, false)
                viewHolder = ActivityViewHolder(view, listener)
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is FeedCardViewHolder) {
            val userInfo = UserInfoManager.getInstance().userInfo
            val status = userInfo.packageStatus
            // Only packageStatus 0, 1 and 2 are handled; any other value leaves the card's views
            // as inflated or as last bound.
            when(status) {
                0 -> {
                    var des = "--"
                    // Falls back to "--" when the config or its billingModel is null.
                    ContentConfigManager.getInstance().config?.billingModel?.let {
                        des = it.priceDes
                    }
                    holder.subjectView.text = "Launch price $des. No deposit!"
                    holder.subjectView.setTextSize(16f)
                    holder.subjectView.setTextColor(Color.parseColor("#33b7d8"))
                    holder.descView.text = "Save even more with ride plans"
                    holder.descView.setTextSize(14f)
                    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    // The margin value is in pixels.
                    params.topMargin = 8
                    holder.descView.layoutParams = params
                    holder.daysView.visibility = View.GONE
                    holder.jumpView.visibility = View.VISIBLE
                }
                1 -> {
                    holder.subjectView.text = "rides left"
                    holder.subjectView.setTextColor(Color.parseColor("#191919"))
                    val des = SpanTextParser.toStyledText("<xml>Expires in <attr bold=\"1\" color=\"#33b7d8\" font=\"1\" >${userInfo.packageLeftDays}</attr> days</xml>", 16)
                    holder.descView.text = des
                    holder.daysView.visibility = View.VISIBLE
                    // Counts below 10 get a leading zero: 5 shows as "05", 12 as "12".
                    if (userInfo.packageLeftTimes > 9) {
                        holder.daysView.text = "${userInfo.packageLeftTimes}"
                    } else {
                        holder.daysView.text = "0${userInfo.packageLeftTimes}"
                    }
                    holder.jumpView.visibility = View.GONE
                }
                2 -> {
                    holder.subjectView.text = "Your ride plan ended!"
                    holder.subjectView.setTextColor(Color.parseColor("#191919"))
                    holder.descView.text = "Buy a plan now"
                    holder.daysView.visibility = View.GONE
                    holder.jumpView.visibility = View.VISIBLE
                }
            }
            // The card's tag is data.size, one past the last activity index, so a listener can
            // tell a card click from a row click.
            holder.itemView.tag = data.size
        } else if (holder is ActivityViewHolder) {
            // Position 0 is the card, so position 1 maps to data[0].
            val pos = position - 1
            val bean = data[pos]
            holder.subjectView.text = bean.subject
            holder.desView.text = bean.des
            holder.joinNowView.text = bean.cta
            // A null or empty URL starts no Glide load, and clears a recycled row's earlier image.
            if (!TextUtils.isEmpty(bean.imgUrl)) {
                Glide.with(context).load(bean.imgUrl).into(holder.bgView)
            } else {
                Glide.with(context).clear(holder.bgView)
            }
            // Rows tag their data index, from 0 to data.size - 1.
            holder.itemView.tag = pos
        }
    }

    /**
     * Affects only holders created after this call, since each holder captures the listener in its
     * constructor.
     */
    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }

    /**
     * Only position 0 is the card; every other position is an activity row.
     */
    override fun getItemViewType(position: Int) = when (position) {
        0 -> TYPE_FEED_CARD
        else -> TYPE_FEED_ACTIVITY
    }

    /**
     * Fonts and the click handler are set once here, so binding only changes text, images and
     * visibility.
     */
    inner class FeedCardViewHolder(itemView: View, listener: ItemClickListener?) : ViewHolder(itemView) {

        var subjectView: TextView = itemView.findViewById(R.id.tv_subject)
            private set
        var descView: TextView = itemView.findViewById(R.id.tv_subject_des)
            private set
        var daysView: TextView = itemView.findViewById(R.id.tv_days)
            private set
        var jumpView: ImageView = itemView.findViewById(R.id.iv_jump)
            private set

        init {
            subjectView.typeface = FontManager.getSanomatMedium()
            descView.typeface = FontManager.getSanomatRegular()
            daysView.typeface = FontManager.getDinBold()
            jumpView.setOnClickListener {
                // A view not yet bound has no tag, so the click is ignored; otherwise the tag is
                // the Int set in onBindViewHolder.
                val pos = itemView.tag ?: return@setOnClickListener
                listener?.onItemClick(it, pos as Int)
            }
        }
    }

    inner class ActivityViewHolder(itemView: View, listener: ItemClickListener?) : ViewHolder(itemView) {
        var joinNowView: TextView = itemView.findViewById(R.id.join_now)
            private set
        var subjectView: TextView = itemView.findViewById(R.id.feed_card_activity_subject)
            private set
        var desView: TextView = itemView.findViewById(R.id.feed_card_activity_des)
            private set
        var bgView: ImageView = itemView.findViewById(R.id.iv_activity_bg)
            private set
        init {
            joinNowView.typeface = FontManager.getSanomatBold()
            subjectView.typeface = FontManager.getSanomatMedium()
            desView.typeface = FontManager.getSanomatRegular()
            joinNowView.setOnClickListener {
                // Reports the row's data index set at bind time, and ignores clicks before the
                // first bind.
                val pos = itemView.tag ?: return@setOnClickListener
                listener?.onItemClick(it, pos as Int)
            }
        }
    }
}
