/*
 * Shows what the user has to pay for a scene, order or bundle, and runs the payment. launch packs
 * the scene and the optional ids into the intent, and onCreate reads them back and wires the
 * toolbar, the help icon and two buttons. Every onStart reloads the payment info through
 * PayInfoRequest and renders the items and the payment method. Continue asks GrabPayHelper for a
 * payment id and then polls the payment status with a CountDownTimer. The shared paymentInProgress
 * flag blocks reloads and back navigation from submit until an outcome, and requests are tagged
 * with hashCode() so onDestroy can cancel them.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.constraint.ConstraintLayout
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solrazo.cycle.android.AppResourceIds.ViewIds
import com.solrazo.cycle.android.GCApplication
import com.solrazo.cycle.android.activity.BaseLoadingActivity
import com.solrazo.cycle.android.WheelsAnalytics.ScreenState
import com.solrazo.cycle.android.WheelsAnalytics.ScribeEvent
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.bean.GCPayItemsBean
import com.solrazo.cycle.android.bean.GCPaymentInfoBean
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.libcommon.utils.DensityUtils
import com.solrazo.cycle.android.libcommon.utils.FontManager
import com.solrazo.cycle.android.libcommon.utils.ToastUtils
import com.solrazo.cycle.android.libcommon.widget.TipView
import com.solrazo.cycle.android.location.NavigationHelper
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity
import com.solrazo.cycle.android.request.PayInfoRequest
import com.solrazo.wheels.R
import org.jetbrains.anko.dip

/**
 * Handles clicks for both bottom buttons through onClick; the help icon uses its own lambda.
 */
class GCPayActivity : BaseLoadingActivity(), View.OnClickListener {

    /**
     * Defaults to 2, the same fallback onCreate uses when the extra is missing. The value is
     * passed to every request, and scene 7 also opens the main screen after a successful payment.
     */
    private var scene = 2
    /**
     * Stays null unless the intent carries the extra; launch only writes an id extra when the id
     * is non-null.
     */
    private var orderId: Long? = null
    private var bundleId: Int? = null
    /**
     * Holds the poller returned by pollPaymentStatus so onError and onDestroy can cancel it.
     */
    private var countDownTimer: CountDownTimer? = null
    private var popupWindow: PopupWindow? = null
    /**
     * The same Runnable instance is reused so removeCallbacks can find the dismiss that was posted
     * earlier.
     */
    private var hidePopupTask: Runnable? = null
    /**
     * Set by submitPayment and cleared on every outcome; while true, onStart skips the reload and
     * back presses are ignored.
     */
    private var paymentInProgress = false

    companion object {
        /**
         * Records the screen-loaded event before the activity starts; ids left null are not put
         * into the intent at all.
         */
        fun launch(activity: Activity, scene: Int, orderId: Long? = null, bundleId: Int? = null) {
            WheelsAnalytics.trackEventWithState(ScribeEvent.SCREEN_LOADED, ScreenState.RIDE_PLAN_PAYMENT)
            val intent = Intent(activity, GCPayActivity::class.java)
            intent.putExtra("extra_scene", scene)
            orderId?.let { intent.putExtra("extra_order_id", orderId) }
            bundleId?.let { intent.putExtra("extra_bundle_id", bundleId) }
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        // The -1 defaults below are never used, because each read is guarded by hasExtra and a
        // missing id keeps the field null.
        scene = intent.getIntExtra("extra_scene", 2)
        if (intent.hasExtra("extra_order_id")) {
            orderId = intent.getLongExtra("extra_order_id", -1)
        }
        if (intent.hasExtra("extra_bundle_id")) {
            bundleId = intent.getIntExtra("extra_bundle_id", -1)
        }
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        // Tracks the back click before calling onBackPressed, which does nothing while a payment
        // is running.
        findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener {
            WheelsAnalytics.trackEventWithState(ScribeEvent.BACK_CLICKED, ScreenState.RIDE_PLAN_PAYMENT)
            onBackPressed()
        }
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(ViewIds.tv_title).setTypeface(FontManager.getSanomatMedium())
        findViewById<TextView>(ViewIds.tv_card_type).setTypeface(FontManager.getSanomatRegular())
        findViewById<TextView>(ViewIds.tv_balance).setTypeface(FontManager.getDinBold())
        findViewById<TextView>(ViewIds.tv_need_to_pay).setTypeface(FontManager.getSanomatMedium())
        findViewById<TextView>(ViewIds.tv_continue).setTypeface(FontManager.getSanomatRegular())

        findViewById<ImageView>(ViewIds.iv_question_mark).setOnClickListener {
            showCreditCardPopup()
        }


        findViewById<TextView>(ViewIds.tv_continue).setOnClickListener(this)
        findViewById<TextView>(ViewIds.tv_pay_per_ride_only).setOnClickListener(this)
    }

    /**
     * Reloads whenever the screen becomes visible again, so the shown state stays current. It is
     * skipped during a payment so the disabled buttons and loading state are not overwritten
     * mid-flow.
     */
    override fun onStart() {
        super.onStart()
        if (!paymentInProgress) {
            loadPaymentInfo()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_continue -> {
                WheelsAnalytics.trackContinueClicked(ScreenState.RIDE_PLAN_PAYMENT, bundleId)
                submitPayment()
            }
            R.id.tv_pay_per_ride_only -> {
                val tv = findViewById<TextView>(ViewIds.tv_pay_per_ride_only)
                // The button's role comes from its current text, set in loadPaymentInfo. When it
                // reads cancel (all items satisfied) it leaves the screen; otherwise it shows the
                // check-payment-method text and opens GrabPay.
                if (tv.text == getString(R.string.cancle)) {
                    WheelsAnalytics.trackEventWithState(ScribeEvent.CANCEL_CLICKED, ScreenState.RIDE_PLAN_PAYMENT)
                    onBackPressed()
                } else {
                    GrabPayHelper.openGrabPay(this)
                }
            }
        }
    }

    /**
     * Registers the response listener first, then shows loading and sends the request under this
     * activity's hashCode tag, the same tag onDestroy cancels.
     */
    private fun loadPaymentInfo() {
        val paymentRequest = PayInfoRequest(scene, orderId, bundleId)
        paymentRequest.setListener(object : ResponseListener() {
            override fun onBeanSuccess(bean: GCBaseBean) {
                super.onBeanSuccess(bean)
                hideLoading()
                // A success bean of any other type only hides the loading indicator and leaves the
                // views unchanged.
                if (bean is GCPaymentInfoBean) {
                    findViewById<View>(ViewIds.pay_content).visibility = View.VISIBLE
                    findViewById<View>(ViewIds.tipview).visibility = View.GONE

                    findViewById<TextView>(ViewIds.tv_need_to_pay).text = bean.payItemDes

                    renderPayItems(bean.payItems)

                    // When every item is satisfied, the explanation is hidden, Continue keeps its
                    // normal text, the second button becomes a grey cancel and the balance turns
                    // green. Otherwise Continue reads try again, the second button becomes a blue
                    // check-payment-method link and the balance turns red.
                    if (allItemsSatisfied(bean.payItems)) {
                        findViewById<TextView>(ViewIds.tv_explain).visibility = View.INVISIBLE
                        findViewById<TextView>(ViewIds.tv_continue).setText(R.string.continue_text)
                        findViewById<TextView>(ViewIds.tv_pay_per_ride_only).setTypeface(FontManager.getSanomatRegular())
                        findViewById<TextView>(ViewIds.tv_pay_per_ride_only).setText(R.string.cancle)
                        findViewById<TextView>(ViewIds.tv_pay_per_ride_only).setTextColor(ResourcesCompat.getColor(resources, R.color.color_9B9B9B, theme))
                        findViewById<TextView>(ViewIds.tv_balance).setTextColor(ResourcesCompat.getColor(resources, R.color.color_24B967, theme))
                    } else {
                        findViewById<TextView>(ViewIds.tv_explain).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.tv_continue).setText(R.string.try_again)
                        findViewById<TextView>(ViewIds.tv_pay_per_ride_only).setTypeface(FontManager.getSanomatMedium())
                        findViewById<TextView>(ViewIds.tv_pay_per_ride_only).setText(R.string.check_payment_method)
                        findViewById<TextView>(ViewIds.tv_pay_per_ride_only).setTextColor(ResourcesCompat.getColor(resources, R.color.color_00A5CF, theme))
                        findViewById<TextView>(ViewIds.tv_balance).setTextColor(ResourcesCompat.getColor(resources, R.color.color_EE6352, theme))
                    }

                    // Shows the wallet balance. For country code "ID" it labels it as OVO and
                    // re-anchors tv_card_type to the end of iv_pay_type, centred vertically with
                    // an 11dp start margin. Otherwise it labels it as GrabPay and loads the icon
                    // with a GrabPay placeholder. With currency "SGD" and balance 5 the text reads
                    // "SGD 5".
                    val showBalance = {
                        if ("ID" == NavigationHelper.countryCode) {
                            findViewById<TextView>(ViewIds.tv_card_type).setText(getString(R.string.ovo_balance))
                            val layoutParams = ConstraintLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT)
                            // dip converts 11dp to pixels for the current screen density.
                            layoutParams.marginStart = this@GCPayActivity.dip(11)
                            layoutParams.topToTop = R.id.iv_pay_type
                            layoutParams.bottomToBottom = R.id.iv_pay_type
                            layoutParams.startToEnd = R.id.iv_pay_type
                            findViewById<TextView>(ViewIds.tv_card_type).layoutParams = layoutParams
                        } else {
                            findViewById<TextView>(ViewIds.tv_card_type).setText(getString(R.string.grabpay_balance))

                            Glide.with(this@GCPayActivity)
                                    .applyDefaultRequestOptions(RequestOptions()
                                            .placeholder(R.drawable.ic_grab_pay))
                                    .load(bean.paymentIcon)
                                    .into(findViewById<ImageView>(ViewIds.iv_pay_type))
                        }
                        findViewById<ImageView>(ViewIds.iv_question_mark).visibility = View.INVISIBLE
                        findViewById<TextView>(ViewIds.tv_balance).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.tv_balance).text = "${bean.currency} ${bean.balance}"
                    }

                    // Shows the card number and the help icon, hides the balance and loads the
                    // method icon without a placeholder.
                    val showCard = {
                        findViewById<TextView>(ViewIds.tv_card_type).text = bean.creditCardNo
                        findViewById<ImageView>(ViewIds.iv_question_mark).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.tv_balance).visibility = View.INVISIBLE
                        Glide.with(this@GCPayActivity).load(bean.paymentIcon).into(findViewById<ImageView>(ViewIds.iv_pay_type))
                    }

                    // Type 1 shows the wallet balance, type 4 only the payment icon, the rest the card number
                    when (bean.paymentType.toInt()) {
                        2 -> showCard()
                        1 -> showBalance()
                        4 -> {
                            findViewById<TextView>(ViewIds.tv_card_type).visibility = View.INVISIBLE
                            findViewById<ImageView>(ViewIds.iv_question_mark).visibility = View.INVISIBLE
                            findViewById<TextView>(ViewIds.tv_balance).visibility = View.INVISIBLE
                            Glide.with(this@GCPayActivity).load(bean.paymentIcon).into(findViewById<ImageView>(ViewIds.iv_pay_type))
                        }
                        else -> showCard()
                    }
                }
            }

            // On failure, hides the payment content and shows the tip view with the no-network
            // image and the error message as given.
            override fun onError(code: Int, errorMessage: String?) {
                super.onError(code, errorMessage)
                hideLoading()
                findViewById<View>(ViewIds.pay_content).visibility = View.GONE
                findViewById<View>(ViewIds.tipview).visibility = View.VISIBLE
                findViewById<TipView>(ViewIds.tipview).setImage(R.drawable.icon_no_network)
                findViewById<TipView>(ViewIds.tipview).setTipString(errorMessage)
            }
        })
        showLoading(getString(R.string.loading))
        ApiRequest.sendRequest(paymentRequest, hashCode().toString())
    }

    /**
     * Clears the container first, because this runs after every reload and rows would otherwise
     * pile up. Each row is inflated against the container with attachToRoot false, so it gets the
     * container's layout params, and is then added explicitly.
     */
    private fun renderPayItems(items: List<GCPayItemsBean>) {
        findViewById<LinearLayout>(ViewIds.ll_items_container).removeAllViews()
        for (item in items) {
            val itemView = LayoutInflater.from(this).inflate(R.layout.item_need_pay, findViewById<LinearLayout>(ViewIds.ll_items_container), false)
            val tvName = itemView.findViewById<TextView>(R.id.tv_pay_name)
            val tvAmount = itemView.findViewById<TextView>(R.id.tv_pay_amount)
            tvName.typeface = FontManager.getSanomatRegular()
            tvAmount.typeface = FontManager.getDinRegular()
            tvName.text = item.name
            // Fills the R.string.balance format with the item's currency and then its price, in
            // that order.
            tvAmount.text = String.format(getString(R.string.balance), item.currency, item.price)
            findViewById<LinearLayout>(ViewIds.ll_items_container).addView(itemView)
        }
    }

    /**
     * Stops at the first item whose satisfied value is 0; any other value counts as satisfied, and
     * an empty list yields true.
     */
    private fun allItemsSatisfied(items: List<GCPayItemsBean>): Boolean {
        var allItemsSatisfied = true
        for (item in items) {
            if (item.satisfied == 0) {
                allItemsSatisfied = false
                break
            }
        }
        return allItemsSatisfied
    }

    /**
     * Sets the in-progress flag and disables both buttons before asking for a payment id, so a
     * second tap cannot start another request.
     */
    @SuppressLint("WrongConstant")
    private fun submitPayment() {
        paymentInProgress = true
        findViewById<TextView>(ViewIds.tv_continue).isEnabled = false
        findViewById<TextView>(ViewIds.tv_pay_per_ride_only).isEnabled = false
        findViewById<TextView>(ViewIds.tv_continue).setBackgroundResource(R.drawable.bg_common_button_disabled)
        showLoading(getString(R.string.loading))
        GrabPayHelper.requestPayment(scene, orderId, bundleId, object : GrabPayHelper.PaymentIdListener {
            override fun onPaymentIdReceived(paymentId: String?) {
                hideLoading()
                // A null or empty id restores the buttons without a toast or analytics event. A
                // real id goes straight to payOrder, which shows loading again.
                if (paymentId.isNullOrEmpty()) {
                    paymentInProgress = false
                    findViewById<TextView>(ViewIds.tv_continue).isEnabled = true
                    findViewById<TextView>(ViewIds.tv_pay_per_ride_only).isEnabled = true
                    findViewById<TextView>(ViewIds.tv_continue).setBackgroundResource(R.drawable.bg_common_button_enabled)
                } else {
                    payOrder(paymentId)
                }
            }

            // The id request failed: records the failure, re-enables both buttons and toasts the
            // server message.
            override fun onError(code: Int, errorMessage: String?) {
                WheelsAnalytics.trackEventWithState(ScribeEvent.PAYMENT_FAILED, ScreenState.RIDE_PLAN_PAYMENT)
                hideLoading()
                paymentInProgress = false
                findViewById<TextView>(ViewIds.tv_continue).isEnabled = true
                findViewById<TextView>(ViewIds.tv_pay_per_ride_only).isEnabled = true
                findViewById<TextView>(ViewIds.tv_continue).setBackgroundResource(R.drawable.bg_common_button_enabled)
                ToastUtils.showToast(errorMessage)
            }
        })
    }

    /**
     * Starts status polling and keeps the returned timer in countDownTimer. The listener has three
     * outcomes: a status is received, polling errors, or polling finishes without a status.
     */
    @SuppressLint("WrongConstant")
    private fun payOrder(paymentId: String?) {
        showLoading(getString(R.string.loading))
        countDownTimer = GrabPayHelper.pollPaymentStatus(scene, paymentId, object : GrabPayHelper.PaymentStatusListener {
            // The status value is not checked; any callback counts as success. Both buttons stay
            // disabled so the same payment cannot be submitted again, but the flag is cleared so
            // back navigation and onStart reloads work again.
            override fun onStatusReceived(status: Int) {
                hideLoading()
                paymentInProgress = false
                findViewById<TextView>(ViewIds.tv_continue).isEnabled = false
                findViewById<TextView>(ViewIds.tv_pay_per_ride_only).isEnabled = false
                findViewById<TextView>(ViewIds.tv_continue).setBackgroundResource(R.drawable.bg_common_button_disabled)
                ToastUtils.showToast(getString(R.string.pay_success))
                WheelsAnalytics.trackEventWithState(ScribeEvent.PAYMENT_SUCCESS, ScreenState.RIDE_PLAN_PAYMENT)
                if (scene == 7) {
                    GCMainActivity.launch(this@GCPayActivity)
                }
            }

            // Stops the polling timer before reporting the failure.
            override fun onError(code: Int, errorMessage: String?) {
                countDownTimer?.cancel()
                showPaymentFailed()
            }

            // Polling ran to its end without a status, which is treated as a failed payment.
            override fun onFinished() {
                showPaymentFailed()
            }
        })
    }

    /**
     * Shared failure path for polling errors and the poll finishing without a status. It clears
     * the flag, re-enables both buttons, shows the retry toast and records PAYMENT_FAILED.
     */
    private fun showPaymentFailed() {
        hideLoading()
        paymentInProgress = false
        findViewById<TextView>(ViewIds.tv_continue).isEnabled = true
        findViewById<TextView>(ViewIds.tv_pay_per_ride_only).isEnabled = true
        findViewById<TextView>(ViewIds.tv_continue).setBackgroundResource(R.drawable.bg_common_button_enabled)
        ToastUtils.showToast(getString(R.string.payment_failed_please_try_again))
        WheelsAnalytics.trackEventWithState(ScribeEvent.PAYMENT_FAILED, ScreenState.RIDE_PLAN_PAYMENT)
    }

    /**
     * The icon's screen position is read on every call, while the popup is built only once. Its
     * width is 60% of the screen, so a 1080px-wide screen gives 648px. It is focusable and closes
     * on an outside touch.
     */
    private fun showCreditCardPopup() {
        val screenLocation = IntArray(2)
        findViewById<View>(ViewIds.iv_question_mark).getLocationOnScreen(screenLocation)
        if (popupWindow == null) {
            val popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_credit_card, null)
            val tv1 = popupView.findViewById<TextView>(R.id.popupwindow_textview)
            val tv2 = popupView.findViewById<TextView>(R.id.popupwindow_textview2)
            tv1.typeface = FontManager.getSanomatRegular()
            tv2.typeface = FontManager.getSanomatRegular()

            val screenWidth = DensityUtils.getScreenWidth(GCApplication.getInstance())
            popupWindow = PopupWindow(popupView, (0.6 * screenWidth).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT, true)
            popupWindow?.isOutsideTouchable = true
        }
        if (popupWindow != null) {
            // Places the popup 15dp left of the icon's left edge, with its top 8dp above the
            // icon's bottom edge so the two overlap slightly.
            popupWindow?.showAtLocation(findViewById<View>(ViewIds.iv_question_mark), Gravity.LEFT or Gravity.TOP,
                    screenLocation[0] - dip(15), screenLocation[1] + findViewById<View>(ViewIds.iv_question_mark).height - dip(8))
        }
        // Each tap restarts the 3000 ms auto-dismiss: any pending dismiss is removed before the
        // same Runnable is posted again.
        if (hidePopupTask == null) {
            hidePopupTask = Runnable { popupWindow?.dismiss() }
        } else {
            findViewById<View>(ViewIds.iv_question_mark).removeCallbacks(hidePopupTask)
        }
        findViewById<View>(ViewIds.iv_question_mark).postDelayed(hidePopupTask, 3000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pending dismiss task is removed so it does not run after the activity is gone, and
        // a popup still showing is closed with it.
        if (findViewById<View>(ViewIds.iv_question_mark) != null && hidePopupTask != null) {
            findViewById<View>(ViewIds.iv_question_mark).removeCallbacks(hidePopupTask)
        }
        popupWindow?.dismiss()
        // Stops any active status poller and cancels requests sent under this activity's hashCode
        // tag in loadPaymentInfo.
        countDownTimer?.cancel()
        ApiRequest.cancelRequestGroup(hashCode().toString())
    }

    /**
     * Back is ignored while a payment is in progress, whether from the system button, the toolbar
     * or the cancel button.
     */
    override fun onBackPressed() {
        if (paymentInProgress) {
            return
        }
        super.onBackPressed()
    }

}
