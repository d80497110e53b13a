/*
 * Runs the GrabPay wallet screen: it loads the user's payment methods into a pull-to-refresh list
 * and lets the user mark one as primary through the adapter's checked-change callbacks. It also
 * shows the user's email or phone and opens the transaction list, GrabPay top-up and the
 * add-method screen. The list reloads in onStart, except on the one return from the transaction
 * list that skipNextRefresh marks. paymentChanging stops a second primary-method update from
 * starting while one is in flight. Every request is tagged with this activity's hashCode and
 * cancelled in onDestroy.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.activity.BaseLoadingActivity
import com.solrazo.cycle.android.bean.GCPaymentMethodListBean
import com.solrazo.cycle.android.bean.isPaymentMethodListEmpty
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.user.UserInfoManager
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.libcommon.utils.ToastUtils
import com.solrazo.cycle.android.request.PaymentMethodListRequest
import com.solrazo.cycle.android.request.PaymentUpdateRequest
import com.solrazo.cycle.android.widget.ListDividerDecoration
import com.solrazo.wheels.R
import kotlinx.android.synthetic.main.activity_grab_pay_2.*
import org.jetbrains.anko.dip

class GCNewGrabPayActivity : BaseLoadingActivity(), CompoundButton.OnCheckedChangeListener {

    /**
     * Set just before opening the transaction list, so the onStart that follows the return skips
     * one reload. onStart then resets it.
     */
    private var skipNextRefresh: Boolean = false
    private val adapter = PaymentMethodAdapter()
    /**
     * True from the moment a PaymentUpdateRequest is sent until either of its callbacks runs.
     */
    var paymentChanging = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        skipNextRefresh = false
        setContentView(R.layout.activity_grab_pay_2)
        title_bar.setOnTitleItemActionListener { _, tag ->
            when (tag) {
                "tag_btn_left" -> {
                    WheelsAnalytics.instance.trackEventWithState(
                            WheelsAnalytics.ScribeEvent.BACK_CLICKED,
                            WheelsAnalytics.ScreenState.GRABPAY_WALLET
                    )
                    onBackPressed()
                }
                "tag_tv_right" -> {
                    WheelsAnalytics.instance.trackEventWithState(
                            WheelsAnalytics.ScribeEvent.DETAILS_CLICKED,
                            WheelsAnalytics.ScreenState.GRABPAY_WALLET
                    )
                    // Must be set before launch so the flag is already in place when onStart runs
                    // on the way back.
                    skipNextRefresh = true
                    GCTransactionListActivity.launch(this)
                }
            }
        }
        refresh_layout.setColorSchemeColors(ResourcesCompat.getColor(resources, R.color.colorPrimary, theme))
        refresh_layout.setOnRefreshListener { loadPaymentMethods() }
        recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration = ListDividerDecoration(this, LinearLayoutManager.VERTICAL)
        dividerItemDecoration.setDrawable(ResourcesCompat.getDrawable(resources, R.drawable.divider_payment_item, theme)!!)
        recycler_view.addItemDecoration(dividerItemDecoration)
        adapter.setOnCheckedChangeListener(this)
        tv_top_up.setOnClickListener {
            WheelsAnalytics.instance.trackEventWithState(
                    WheelsAnalytics.ScribeEvent.TOP_UP_GRABPAY_CLICKED,
                    WheelsAnalytics.ScreenState.GRABPAY_WALLET
            )
            GrabPayHelper.openGrabPay(this)
        }

        tv_add_payment_method.setOnClickListener {
            WheelsAnalytics.instance.trackEventWithState(
                    WheelsAnalytics.ScribeEvent.ADD_PAYMENT_METHOD_CLICKED,
                    WheelsAnalytics.ScreenState.GRABPAY_WALLET
            )
            GCAddPaymentMethodActivity.start(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // Example: open the transaction list, return, no reload, flag cleared; any later return to
        // this screen reloads again.
        if (!skipNextRefresh) {
            loadPaymentMethods()
        } else {
            skipNextRefresh = false
        }
    }

    private fun loadPaymentMethods(showLoading: Boolean = false) {
        // The spinner is shown for every load, including the first one from onStart. Both
        // callbacks clear it.
        refresh_layout.isRefreshing = true
        val request = PaymentMethodListRequest()
        request.setListener(object : ResponseListener() {
            override fun onBeanSuccess(bean: GCBaseBean?) {
                super.onBeanSuccess(bean)
                // Skips all view updates once the activity is finishing.
                if (!isFinishing) {
                    refresh_layout.isRefreshing = false
                    val paymentMethodList = bean as GCPaymentMethodListBean
                    // The adapter is attached only after the first successful load, so the list
                    // stays blank until then.
                    if (recycler_view.adapter == null) {
                        recycler_view.adapter = adapter
                    }
                    adapter.setPaymentMethodList(paymentMethodList)
                    if (isPaymentMethodListEmpty(paymentMethodList)) {
                        WheelsAnalytics.instance.trackEventWithState(
                                WheelsAnalytics.ScribeEvent.NO_PAYMENT_METHOD_APPEARED,
                                WheelsAnalytics.ScreenState.GRABPAY_WALLET
                        )
                        // An empty list gets no shadow at all.
                        shadowView.visibility = View.GONE
                    } else {
                        shadowView.visibility = View.VISIBLE
                        // Waits for the first row to attach, then removes itself so it runs once
                        // per load. post defers the check until that row has been laid out and its
                        // height is known.
                        recycler_view.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
                            override fun onChildViewAttachedToWindow(view: View) {
                                recycler_view.removeOnChildAttachStateChangeListener(this)
                                view.post({
                                    // Shadow only when the items plus dividers are taller than the list
                                    if (adapter.itemCount * view.height + this@GCNewGrabPayActivity.dip(
                                                    adapter.itemCount - 1
                                            ) > recycler_view.height
                                    ) {
                                        shadowView.setShadowColor(Color.parseColor("#55555555"))
                                    } else {
                                        shadowView.clearShadow()
                                    }
                                })
                            }

                            override fun onChildViewDetachedFromWindow(view: View) {

                            }

                        })
                    }


                    // Prefers the email and falls back to the phone, and hides both views when
                    // both are empty. If there is no cached user info, these views are left as
                    // they were.
                    UserInfoManager.getInstance().getUserInfo()?.let { userInfo ->
                        if (TextUtils.isEmpty(userInfo.email) && TextUtils.isEmpty(userInfo.phone)) {
                            tv_desc.visibility = View.GONE
                            tv_email.visibility = View.GONE
                        } else {
                            tv_desc.visibility = View.VISIBLE
                            tv_email.visibility = View.VISIBLE
                            if (!TextUtils.isEmpty(userInfo.email)) {
                                tv_email.text = userInfo.email
                            } else {
                                tv_email.text = userInfo.phone
                            }
                        }
                    }
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                if (!isFinishing) {
                    refresh_layout.isRefreshing = false
                    ToastUtils.showLongToast(errorMsg)
                }
            }
        })
        ApiRequest.sendRequest(request, hashCode().toString())
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only enabled buttons being checked trigger an update. The button's tag is cast to String
        // and sent as the payment type id.
        if (buttonView.isEnabled && isChecked) {
            setPrimaryPaymentMethod(buttonView.tag as String)
        }
    }

    private fun setPrimaryPaymentMethod(paymentTypeId: String) {
        // The analytics event is recorded even when the call then returns early because an update
        // is already running.
        WheelsAnalytics.instance.trackEventWithState(
                WheelsAnalytics.ScribeEvent.SET_PRIMARY_TOGGLE_CLICKED,
                WheelsAnalytics.ScreenState.GRABPAY_WALLET
        )
        if (paymentChanging) {
            return
        }
        paymentChanging = true
        showLoading(resources.getString(R.string.loading))

        val request = PaymentUpdateRequest(paymentTypeId)
        request.setListener(object : ResponseListener() {
            override fun onRawMapSuccess(map: Map<String, String>) {
                super.onRawMapSuccess(map)
                paymentChanging = false
                hideLoading()
                // The adapter's selection changes only after the server confirms. The user info is
                // then refreshed so cached data reflects the new primary method.
                adapter.setSelectedPaymentTypeId(paymentTypeId)
                ToastUtils.showLongToast(getString(R.string.toast_payment_method_chaned))
                UserInfoManager.getInstance().refreshUserInfo()
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                super.onError(errorCode, errorMsg)
                paymentChanging = false
                hideLoading()
                // On failure the adapter's selection is cleared and a dialog is shown instead of
                // the raw error message.
                adapter.clearSelection()
                GCCommonDialogActivity.show(
                        this@GCNewGrabPayActivity, "",
                        getString(R.string.pay_dialog_content), getString(R.string.got_it), true
                )
            }
        })
        ApiRequest.sendRequest(request, hashCode().toString())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending list or update request tagged with this activity's hashCode.
        ApiRequest.cancelRequestGroup(hashCode().toString())
    }

    companion object {
        fun start(activity: Activity) {
            // Logs the cached currency followed directly by the balance, before the screen opens.
            WheelsAnalytics.instance.trackGrabpayWalletLoaded("${UserInfoManager.getInstance()
                    .getUserInfo()?.currency}${UserInfoManager.getInstance().getUserInfo()?.balance}")
            val intent = Intent(activity, GCNewGrabPayActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
