/*
 * A dimmed full-screen PopupWindow takes a user through unlocking a bike. bindBikeBrand fills the
 * info panel and wires its buttons, and bindBundleStatus can swap the price line for a rides-left
 * count. startUnlockAnimation slides the info panel out and starts a spinner, after which
 * showUnlockSuccess plays a tick or showError fades the progress panel and grows the error card
 * in. Unlock and retry clicks go to a BikeInfoListener, while the back button dismisses the popup
 * itself. The spinner and state text are only looked up in startUnlockAnimation, so success and
 * error calls made before it leave them untouched.
 */
package com.solrazo.cycle.android.modules.unlock.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.bean.GCBikeBrandBean
import com.solrazo.cycle.android.bean.GCBundleStatusInfoBean
import com.solrazo.cycle.android.libcommon.content.ContentConfigManager
import com.solrazo.cycle.android.libcommon.utils.DensityUtils
import com.solrazo.cycle.android.libcommon.utils.FontManager
import com.solrazo.cycle.android.libcommon.utils.SpanTextParser
import com.solrazo.cycle.android.widget.GCBatteryView
import com.solrazo.wheels.R

/**
 * Full-screen popup with three panels in one layout: bike info (rootLayout), unlock progress
 * (dialogLayout) and unlock error (unlockFailedView). Only one is meant to be in view at a time,
 * and the methods below switch between them.
 */
class UnlockBikeInfoPopup(private val context: Context?) : PopupWindow(context) {
    /**
     * Receives unlock and retry clicks; while it is null those clicks still run their analytics
     * and debounce but reach nothing else.
     */
    private var listener: BikeInfoListener? = null

    private lateinit var rootLayout: ConstraintLayout
    private lateinit var dialogLayout: FrameLayout
    private lateinit var batteryView: GCBatteryView
    private lateinit var distanceView: TextView
    private lateinit var distanceDesView: TextView
    private lateinit var priceView: TextView
    private lateinit var unlockButton: TextView
    private lateinit var backButton: ImageView
    private lateinit var unlockFailedView: CardView
    private lateinit var ridesLeftView: TextView
    private lateinit var ridesPriceDesView: TextView
    private lateinit var fineDesView: TextView
    /**
     * Nullable because these are found in startUnlockAnimation rather than in init, and stay null
     * until it first runs.
     */
    private var unlockStateView: TextView? = null
    private var pathTickView: PathTickView? = null
    /**
     * Holds the listener that showError registers; ElongateLayoutListener sets it back to null
     * after its single run.
     */
    var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    init {
        // A null context still fails here, because casting null to the non-null LayoutInflater
        // type throws.
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(R.layout.unlock_bike_info_layout, null, false)
        unlockFailedView = contentView.findViewById(R.id.dialog_layout_unlock_filed)
        dialogLayout = contentView.findViewById(R.id.layout_dialog)
        rootLayout = contentView.findViewById(R.id.root)
        batteryView = contentView.findViewById(R.id.battery)
        distanceView = contentView.findViewById(R.id.tv_distance)
        distanceDesView = contentView.findViewById(R.id.tv_distance_des)
        priceView = contentView.findViewById(R.id.tv_price)
        unlockButton = contentView.findViewById(R.id.unlock)
        backButton = contentView.findViewById(R.id.iv_back)
        ridesLeftView = contentView.findViewById(R.id.tv_rides_left)
        ridesPriceDesView = contentView.findViewById(R.id.tv_rides_price_des)
        fineDesView = contentView.findViewById(R.id.tv_fineDes)
        this.contentView = contentView
        // Matching the parent in both directions with a semi-transparent black background makes
        // the popup a dim overlay over the whole screen.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true

        setBackgroundDrawable(ColorDrawable(Color.parseColor("#cc000000")))
        animationStyle = R.style.popwin_anim_style
    }

    fun bindBikeBrand(brandBean: GCBikeBrandBean) {
        // Forces the info panel to be the only one shown, so rebinding after a progress or error
        // state starts from the info view.
        rootLayout.visibility = View.VISIBLE
        dialogLayout.visibility = View.GONE
        unlockFailedView.visibility = View.GONE
        //binding data to ui
        batteryView.setRemBattery(brandBean.batteryLevel)
        batteryView.setShowUnlockHint(true)
        distanceView.text = brandBean.estimateDes
        distanceView.setTypeface(FontManager.getDinBold())
        distanceDesView.setTypeface(FontManager.getSanomatRegular())
        priceView.setTypeface(FontManager.getSanomatMedium())
        unlockButton.setTypeface(FontManager.getSanomatRegular())
        fineDesView.visibility = View.VISIBLE
        // Falls back to built-in markup when the config or its text is missing; SpanTextParser
        // turns the markup into styled text at size 14.
        val parkingFineText = ContentConfigManager.getInstance().getConfig()?.parkingFineText
                ?: "<xml>End your trip at a ScootHub parking spot (or you may get a <attr bold=\"1\"  font=\"1\" >S\$10</attr> fee).</xml>"
        fineDesView.text = SpanTextParser.toStyledText(parkingFineText, 14)
        val configBean = ContentConfigManager.getInstance().getConfig()
        // Without a billing model, priceView keeps whatever text it already has.
        configBean?.billingModel?.let {
            priceView.text = it.priceDes
        }
        unlockButton.setOnClickListener {
            WheelsAnalytics.trackUnlockClicked(brandBean.bikeNo)
            WheelsAnalytics.trackUnlockStarted(brandBean.bikeNo)
            // Blocks repeat taps for 2000 ms so a double tap cannot start two unlocks; each bind
            // replaces the earlier click listener.
            unlockButton.isClickable = false
            unlockButton.postDelayed({ unlockButton.isClickable = true }, 2000)
            listener?.onUnlockClick()
        }
        backButton.setOnClickListener {
            WheelsAnalytics.trackCancelClicked(brandBean.bikeNo)
            dismiss()
        }
    }

    fun bindBundleStatus(bean: GCBundleStatusInfoBean) {
        // Any other status leaves these views as they are, including changes made by an earlier
        // call with status 1.
        if (bean.packageStatus == 1) {
            priceView.visibility = View.GONE
            ridesLeftView.visibility = View.VISIBLE
            ridesPriceDesView.visibility = View.VISIBLE
            ridesLeftView.setTypeface(FontManager.getSanomatRegular())
            ridesPriceDesView.setTypeface(FontManager.getSanomatMedium())
            val ridesLeftFormat = context?.resources?.getString(R.string.rides_left)
            // Throws if the context or the string is null, because of the non-null assertion.
            ridesLeftView.text = String.format(ridesLeftFormat!!, bean.packageLeftTimes)
            // Removes every bullet character, so "•A •B" becomes "A B" before styling.
            val ridingPriceDes = bean.ridingPriceDes.replace("•", "", false)
            ridesPriceDesView.text = SpanTextParser.toStyledText(ridingPriceDes, 14)
            // These fresh params replace all of the fine text's constraints from the layout,
            // leaving it anchored only 20 dp below the rides price description.
            val layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.topToBottom = R.id.tv_rides_price_des
            layoutParams.topMargin = DensityUtils.dpToPx(context, 20f)
            fineDesView.layoutParams = layoutParams
        }
    }

    fun startUnlockAnimation() {
        // update() pushes the non-focusable flag onto the window already showing, so key input
        // such as back no longer goes to the popup during the unlock.
        this.isFocusable = false
        update()
        val leftOut = AnimationUtils.loadAnimation(context, R.anim.unlock_info_root_left_out)
        rootLayout.startAnimation(leftOut)
        leftOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // The info panel only goes GONE when the slide-out finishes, so it stays drawn
                // while it moves.
                rootLayout.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })
        dialogLayout.visibility = View.VISIBLE
        // fadeOutDialog leaves alpha at 0, so a retry after an error would otherwise show an
        // invisible progress panel.
        dialogLayout.alpha = 1f
        val leftIn = AnimationUtils.loadAnimation(context, R.anim.unlock_info_left_in)
        dialogLayout.startAnimation(leftIn)
        dialogLayout.setBackgroundColor(0) //transparent

        pathTickView = dialogLayout.findViewById(R.id.path_tick_view)
        unlockStateView = dialogLayout.findViewById(R.id.unlock_state)
        unlockStateView?.typeface = FontManager.getSanomatRegular()

        pathTickView?.startSpin()
    }

    fun showError(errorMsg: String) {
        // The spinner is stopped before the progress panel starts fading.
        resetPathTick()
        fadeOutDialog()
        unlockFailedView.visibility = View.VISIBLE
        unlockFailedView.findViewById<TextView>(R.id.tv_wrong).text = errorMsg
        unlockFailedView.findViewById<Button>(R.id.try_again).setTypeface(FontManager.getSanomatRegular())
        unlockFailedView.findViewById<TextView>(R.id.tv_wrong).setTypeface(FontManager.getSanomatRegular())
        unlockFailedView.findViewById<Button>(R.id.try_again).setOnClickListener {
            listener?.onRetryClick()
        }
        // The card's final height is only known after the layout pass that follows making it
        // VISIBLE, so the grow animation waits for a global layout callback.
        globalLayoutListener = ElongateLayoutListener()
        unlockFailedView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    fun showUnlockSuccess() {
        // Has an effect only after startUnlockAnimation has found these views.
        unlockStateView?.text = context?.getString(R.string.unlock_successed)
        pathTickView?.startTickAnimation()
    }

    fun setBikeInfoListener(listener: BikeInfoListener) {
        this.listener = listener
    }

    private fun fadeOutDialog() {
        // Fades the progress panel over 1000 ms; at the end the panel is GONE and the
        // non-focusable state is reapplied with update().
        val animator = ObjectAnimator.ofFloat(dialogLayout, "alpha", 1f, 0f).apply {
            duration = 1000
            start()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                dialogLayout.visibility = View.GONE
                this@UnlockBikeInfoPopup.isFocusable = false
                this@UnlockBikeInfoPopup.update()
            }
        })
    }

    private fun resetPathTick() {
        pathTickView?.stopAnimations()
    }

    inner class ElongateLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Animates the height from 250 dp to the measured height over 1000 ms; at density 2
            // with a measured 700 px, it climbs from 500 px to 700 px, and it shrinks instead if
            // the card measures under 250 dp.
            val elongateHeightAnimator = ValueAnimator.ofInt(DensityUtils.dpToPx(context, 250f), unlockFailedView.measuredHeight).apply {
                duration = 1000
            }

            elongateHeightAnimator.addUpdateListener { animation ->
                val layoutParams = unlockFailedView.layoutParams
                layoutParams.height = animation.animatedValue as Int
                unlockFailedView.layoutParams = layoutParams
            }
            elongateHeightAnimator.addListener(object : AnimatorListenerAdapter() {
                // Sets the height to the measured value once more after the last animated step.
                override fun onAnimationEnd(animator: Animator) {
                    val lp = unlockFailedView.layoutParams
                    lp.height = unlockFailedView.measuredHeight
                    unlockFailedView.layoutParams = lp
                }
            })
            elongateHeightAnimator.start()

            // Fades the card in alongside the height change, both over 1000 ms.
            ObjectAnimator.ofFloat(unlockFailedView, "alpha", 0f, 1f).apply {
                duration = 1000
                start()
            }

            // The listener removes itself because every height update triggers more layout passes,
            // and without removal each pass would start the animations again.
            unlockFailedView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            globalLayoutListener = null
        }
    }

    /**
     * onUnlockClick runs after the analytics and debounce in bindBikeBrand, and onRetryClick runs
     * from the try-again button; on retry the popup does not switch panels on its own.
     */
    interface BikeInfoListener {
        fun onUnlockClick()
        fun onRetryClick()
    }
}
