/*
 * Adapter for a list of pricing plans whose row layout depends on the mode passed as type.
 * TYPE_SINGLE shows plan rows followed by a description row. TYPE_WITH_PURCHASE shows a purchase
 * row, a title, the plan rows, then a description. TYPE_SINGLE_VERTICAL shows only a
 * remaining-count row and a tip row. getItemCount, getItemViewType and toBundleIndex must agree on
 * these row offsets. Selection state is shared between binding and the click listener: bind stores
 * each bundle's id in the row's tag, and a tap copies that tag into selectedId and redraws the
 * list.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay

import android.graphics.Paint
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.bean.GCMemberBundlesBean
import com.solrazo.cycle.android.libcommon.content.ContentConfigManager
import com.solrazo.cycle.android.libcommon.user.UserInfoManager
import com.solrazo.cycle.android.libcommon.utils.FontManager
import com.solrazo.wheels.R
import org.jetbrains.anko.dip

/**
 * bundles may be null. Then TYPE_WITH_PURCHASE shows only the purchase row, TYPE_SINGLE_VERTICAL
 * still shows its two rows, and the other modes show no rows.
 */
class PlanListAdapter(private val type: Int, private var bundles: GCMemberBundlesBean? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays -1 until bundles are supplied. It is readable from outside but only changed here, by
     * setBundles or a tap on a plan row.
     */
    var selectedId: Int = -1
        private set

    /**
     * Fixed to the first bundle's id whenever bundles are set; taps never change it, so the badge
     * stays put while the selection moves.
     */
    private var recommendedId: Int = -1

    init {
        bundles?.run {
            // Requires a non-empty pricingBundles list, since element 0 is read directly.
            selectedId = pricingBundles[0].id
            recommendedId = selectedId
        }
    }

    /**
     * A null argument is ignored and keeps the current data and selection. A non-null one replaces
     * the data and resets both selection and recommendation to the first bundle, dropping any
     * earlier tap.
     */
    fun setBundles(bundles: GCMemberBundlesBean?) {
        bundles?.run {
            // The qualified this is needed because the parameter named bundles shadows the
            // property.
            this@PlanListAdapter.bundles = bundles
            selectedId = this.pricingBundles[0].id
            recommendedId = selectedId
            // A full refresh is needed because both the row count and every plan row's state may
            // change.
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TITLE -> {
                val textView = TextView(parent.context)
                val layoutParams =  RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                // dip converts 24 dp to pixels for the current screen density.
                layoutParams.marginStart = parent.context.dip(24)
                layoutParams.marginEnd = parent.context.dip(24)
                textView.layoutParams = layoutParams;
                textView.textSize = 26f;
                textView.setTextColor(ResourcesCompat.getColor(parent.context.resources,R.color.color_191919,parent.context.theme))
                TitleHolder(textView)
            }

            TYPE_DESC -> {
                val textView = TextView(parent.context)
                val layoutParams =  RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                layoutParams.marginStart = parent.context.dip(24)
                layoutParams.marginEnd = parent.context.dip(24)
                // The bottom padding depends on the mode: 120 dp in TYPE_SINGLE, 60 dp in
                // TYPE_WITH_PURCHASE, and none in other modes.
                when (type) {
                    TYPE_SINGLE -> textView.setPadding(0, 0, 0, parent.context.dip(120))
                    TYPE_WITH_PURCHASE -> textView.setPadding(0, 0, 0, parent.context.dip(60))
                }
                textView.setLineSpacing(parent.context.dip(4).toFloat(),1.0f)
                textView.layoutParams = layoutParams;
                textView.textSize = 12f;
                textView.setTextColor(ResourcesCompat.getColor(parent.context.resources,R.color.color_191919,parent.context.theme))
                DescHolder(textView)
            }

            TYPE_COUNT_VALID -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_choose_plan_vaild, parent, false)
                CountHolder(view)
            }

            TYPE_PURCHASE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_choose_plan_invaild, parent, false)
                PurchaseHolder(view)
            }
            TYPE_TIP -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_choose_plan_vaild_tip, parent, false)
                TipHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_choose_plan, parent, false)
                // The listener is attached once per holder. It reads the tag at click time, so a
                // recycled row reports the bundle it currently shows.
                view.setOnClickListener {
                    WheelsAnalytics.trackEventWithState(WheelsAnalytics.ScribeEvent.RIDE_PLAN_CLICKED, WheelsAnalytics.ScreenState.RIDE_PLANS)
                    selectedId = view.tag as Int
                    // Redrawing everything repaints both the previously selected row and the newly
                    // selected one.
                    notifyDataSetChanged()
                }
                PlanHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TitleHolder -> {
                holder.text.setText(R.string.title_choose_a_plan)
            }
            is DescHolder -> {
                holder.text.text = bundles?.chargeDesc
            }
            is PlanHolder -> {
                // For example, in TYPE_WITH_PURCHASE position 2 maps to bundle 0, because the
                // purchase and title rows come first.
                val bundleIndex = toBundleIndex(position)
                val bundle = bundles?.pricingBundles?.get(bundleIndex)
                bundle?.run {
                    holder.itemView.tag = id
                    holder.title.text = title
                    holder.countPass.text = leftTimes.toString()
                    holder.desc.text = leftTimesDes
                    holder.time.text = duration
                    // The original price carries the currency prefix and is drawn struck through,
                    // as set up in PlanHolder. The current price and its currency go into separate
                    // views.
                    holder.originPrice.text = "${currency} ${primePrice}"
                    holder.curPrice.text = price
                    holder.currency.text = currency
                }

                if (bundle != null && recommendedId == bundle.id) {
                    holder.recommend.visibility = View.VISIBLE
                } else {
                    holder.recommend.visibility = View.GONE
                }

                // Both branches set every text colour because holders are recycled and may still
                // carry the colours of another row. A selected row gets white text; an unselected
                // row gets dark text with a grey time.
                if (bundle != null && selectedId == bundle.id) {
                    holder.itemContent.isSelected = true
                    val color = ResourcesCompat.getColor(holder.itemView.context.resources, R.color.common_white, holder.itemView.context.theme)
                    holder.title.setTextColor(color)
                    holder.time.setTextColor(color)
                    holder.desc.setTextColor(color)
                    holder.originPrice.setTextColor(color)
                    holder.curPrice.setTextColor(color)
                    holder.currency.setTextColor(color)
                    holder.countPass.setTextColor(color)
                } else {
                    holder.itemContent.isSelected = false
                    val context = holder.itemView.context
                    val darkColor = ResourcesCompat.getColor(context.resources, R.color.color_191919, context.theme)
                    val greyColor = ResourcesCompat.getColor(context.resources, R.color.color_9B9B9B, context.theme)
                    holder.title.setTextColor(darkColor)
                    holder.time.setTextColor(greyColor)
                    holder.desc.setTextColor(darkColor)
                    holder.originPrice.setTextColor(darkColor)
                    holder.curPrice.setTextColor(darkColor)
                    holder.currency.setTextColor(darkColor)
                    holder.countPass.setTextColor(darkColor)
                }
            }
            is CountHolder -> {
                // Without user info the row is left as it was last bound.
                val userInfo = UserInfoManager.getInstance().getUserInfo() ?: return
                holder.count.text = "${userInfo.packageLeftTimes}"
                // The expiring_in format string receives the number of days left in the package.
                holder.expiring.text = String.format(holder.itemView.context.getString(R.string.expiring_in), userInfo.getPackageLeftDays())
            }
            is TipHolder -> {
                // If there is no config or no billing model, the tip text is left unchanged.
                val billingModel = ContentConfigManager.getInstance().getConfig()?.billingModel
                billingModel?.let {
                    holder.tip.text = String.format(holder.itemView.context.getString(R.string.plan_tip), it.getPriceDes())
                }
            }
        }
    }

    // Maps an adapter position to an index in the pricing bundles list
    private fun toBundleIndex(position: Int): Int {
        // TYPE_SINGLE starts plans at index 0, and TYPE_WITH_PURCHASE skips two leading rows.
        // Every other mode maps to 0.
        return when (type) {
            TYPE_SINGLE -> position
            TYPE_WITH_PURCHASE -> position - 2
            else -> 0
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (type) {
            TYPE_SINGLE -> getTypeForSingle(position)
            TYPE_SINGLE_VERTICAL -> getTypeForSingleVertical(position)
            else -> getTypeForDefault(position)
        }
    }

    private fun getTypeForSingle(position: Int): Int {
        // For example, with 3 bundles the count is 4, so positions 0 to 2 are plans and position 3
        // is the description.
        return if (position == itemCount - 1) {
            TYPE_DESC
        } else {
            TYPE_PLAN
        }
    }

    private fun getTypeForSingleVertical(position: Int): Int {
        // getItemCount always returns 2 in this mode, so there is exactly one count row and one
        // tip row.
        return if (position == 0) {
            TYPE_COUNT_VALID
        } else {
            TYPE_TIP
        }
    }

    private fun getTypeForDefault(position: Int): Int {
        // With no bundles the count is 1, so the single row is the purchase row.
        return if (bundles == null) {
            TYPE_PURCHASE
        } else {
            // For example, with 2 bundles the count is 5: 0 is purchase, 1 is title, 2 and 3 are
            // plans, and 4 is the description. With bundles present the count is at least 3, so
            // the last index never collides with 0 or 1.
            when (position) {
                0 -> {
                    TYPE_PURCHASE
                }
                1 -> {
                    TYPE_TITLE
                }
                itemCount - 1 -> {
                    TYPE_DESC
                }
                else -> {
                    TYPE_PLAN
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return when (type) {
            TYPE_SINGLE_VERTICAL -> 2
            TYPE_WITH_PURCHASE -> {
                // The 3 covers the purchase, title and description rows around the plan rows.
                if (bundles == null) 1 else 3 + (bundles?.pricingBundles?.size ?: 0)
            }
            else -> {
                // The 1 is the trailing description row.
                if (bundles == null) 0 else 1 + (bundles?.pricingBundles?.size ?: 0)
            }
        }
    }

    /**
     * Expects the bare TextView built for TYPE_TITLE in onCreateViewHolder; any other view fails
     * the cast.
     */
    class TitleHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView

        init {
            text = view as TextView
            text.typeface = FontManager.sanomatMedium
        }
    }

    /**
     * Views are looked up and fonts applied once per holder; onBindViewHolder only sets text, tag
     * and colours.
     */
    class PlanHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemContent: View = itemView.findViewById(R.id.item_content)
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val desc: TextView = itemView.findViewById(R.id.tv_desc)
        val time: TextView = itemView.findViewById(R.id.tv_time)

        val originPrice: TextView = itemView.findViewById(R.id.tv_origin_price)
        val curPrice: TextView = itemView.findViewById(R.id.tv_cur_price)

        val recommend: TextView = itemView.findViewById(R.id.tv_recommend)
        val currency: TextView = itemView.findViewById(R.id.tv_currency)
        val countPass: TextView = itemView.findViewById(R.id.tv_count_pass)

        init {
            title.typeface = FontManager.sanomatRegular
            countPass.typeface = FontManager.dinBold
            desc.typeface = FontManager.sanomatMedium
            time.typeface = FontManager.sanomatRegular
            originPrice.typeface = FontManager.dinBold
            currency.typeface = FontManager.sanomatMedium
            curPrice.typeface = FontManager.dinBold
            val paint = originPrice.paint
            // Assigning flags replaces any existing paint flags with just strike-through and
            // anti-aliasing.
            paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        }
    }

    class DescHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView

        init {
            text = view as TextView
            text.typeface = FontManager.sanomatRegular
        }
    }

    class CountHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val count = itemView.findViewById<TextView>(R.id.tv_count)
        private val left = itemView.findViewById<TextView>(R.id.tv_left)
        val expiring = itemView.findViewById<TextView>(R.id.tv_expiring)

        init {
            count.typeface = FontManager.dinBold
            left.typeface = FontManager.sanomatMedium
            expiring.typeface = FontManager.sanomatRegular
        }
    }

    class TipHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tip = itemView.findViewById<TextView>(R.id.tv_vaild_tip)

        init {
            tip.typeface = FontManager.sanomatRegular
        }
    }

    class PurchaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val left = itemView.findViewById<TextView>(R.id.tv_left)
        private val purchase = itemView.findViewById<TextView>(R.id.tv_purchase)

        init {
            left.typeface = FontManager.sanomatMedium
            purchase.typeface = FontManager.sanomatRegular
        }
    }

    /**
     * TYPE_TITLE and TYPE_SINGLE share the value 1 but live in different spaces: view types versus
     * list modes. Any view type not listed in onCreateViewHolder, TYPE_PLAN included, builds a
     * plan row.
     */
    companion object {
        // View types
        private const val TYPE_TITLE = 1
        private const val TYPE_PLAN = 2
        private const val TYPE_DESC = 3
        private const val TYPE_COUNT_VALID = 5
        private const val TYPE_TIP = 7

        // List modes, passed in as the adapter's type
        const val TYPE_SINGLE = 1
        /**
         * These mode values are passed to the constructor as type; any value other than these
         * three falls back to the default layout paths.
         */
        const val TYPE_SINGLE_VERTICAL = 2
        const val TYPE_WITH_PURCHASE = 3

        private const val TYPE_PURCHASE = 6
    }
}
