/*
 * Shows the ride-plan screen and decides what to show from the current user's packageStatus.
 * Status 0 fetches plans and, once they arrive, builds the adapter in TYPE_SINGLE mode. Status 1
 * attaches a TYPE_SINGLE_VERTICAL adapter without any request. Status 2 attaches an empty
 * TYPE_WITH_PURCHASE adapter first and fills it when loadRidePlans returns. A successful fetch
 * inflates the button stub, whose continue button goes through proceedToPayment and reads the
 * selection from whatever adapter is attached. The connectivity alert registered in onCreate is
 * released in onDestroy.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.solrazo.cycle.android.AppResourceIds
import com.solrazo.cycle.android.ConnectivityAlert
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.activity.BaseLoadingActivity
import com.solrazo.cycle.android.bean.GCMemberBundlesBean
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.user.UserInfoManager
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.libcommon.utils.FontManager
import com.solrazo.cycle.android.libcommon.widget.TipView
import com.solrazo.cycle.android.request.BundleOptionInfoRequest
import com.solrazo.wheels.R

class ChoosePlanActivity : BaseLoadingActivity(), View.OnClickListener {

    /**
     * Set and registered against the toolbar only at the end of onCreate, and unregistered in
     * onDestroy.
     */
    private lateinit var mNetAlertHelper: ConnectivityAlert

    companion object {

        /**
         * Records the screen-loaded event on every call, then starts the screen with an intent
         * that carries no extras.
         */
        fun start(activity: Activity) {
            WheelsAnalytics.trackEventWithState(WheelsAnalytics.ScribeEvent.SCREEN_LOADED, WheelsAnalytics.ScreenState.RIDE_PLANS)
            val intent = Intent(activity, ChoosePlanActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_plan)
        (findViewById<View>(AppResourceIds.ViewIds.ctl_title) as CollapsingToolbarLayout).setCollapsedTitleTypeface(FontManager.getSanomatMedium())
        (findViewById<View>(AppResourceIds.ViewIds.ctl_title) as CollapsingToolbarLayout).setExpandedTitleTypeface(FontManager.getSanomatMedium())

        setSupportActionBar(findViewById<View>(AppResourceIds.ViewIds.toolbar) as Toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            // The toolbar's own title is turned off because the title text is set on the
            // CollapsingToolbarLayout instead, in loadUserPlans and in the empty-result path.
            actionBar.setDisplayShowTitleEnabled(false)
        }
        (findViewById<View>(AppResourceIds.ViewIds.toolbar) as Toolbar).setNavigationOnClickListener {
            // The navigation arrow logs BACK_CLICKED, then uses the normal back handling.
            WheelsAnalytics.trackEventWithState(WheelsAnalytics.ScribeEvent.BACK_CLICKED, WheelsAnalytics.ScreenState.RIDE_PLANS)
            onBackPressed()
        }

        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The `!!` throws if the divider drawable cannot be resolved.
        divider.setDrawable(AppCompatResources.getDrawable(this, R.drawable.divider_choose_plan)!!)
        findViewById<RecyclerView>(AppResourceIds.ViewIds.recyclerView).addItemDecoration(divider)
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(AppResourceIds.ViewIds.recyclerView)
                .layoutManager = linearLayoutManager
        // The layout manager is set before loadUserPlans, which may attach an adapter right away
        // for statuses 1 and 2.
        loadUserPlans()
        // set network accesbility alert
        mNetAlertHelper = ConnectivityAlert(this)
        mNetAlertHelper.register((findViewById<View>(AppResourceIds.ViewIds.toolbar) as Toolbar))
    }

    private fun loadUserPlans() {
        val currentUser = UserInfoManager.getInstance().userInfo
        // With no user info, nothing further happens: tv_details gets no click listener, no
        // adapter is attached and no request or loading indicator starts.
        if (currentUser != null) {
            findViewById<TextView>(AppResourceIds.ViewIds.tv_details)
                    .setOnClickListener(this)
            val myPackageStatus = currentUser.packageStatus
            // Any packageStatus other than 0, 1 or 2 matches no branch and leaves the list without
            // an adapter.
            when (myPackageStatus) {
                // INVISIBLE keeps the details link's space in the layout while hiding it. No
                // adapter is attached here; TYPE_SINGLE creates one only after the fetch succeeds.
                0 -> {
                    WheelsAnalytics.trackPlansLoaded(false)
                    (findViewById<View>(AppResourceIds.ViewIds.ctl_title) as CollapsingToolbarLayout)
                            .title = getString(R.string.title_choose_a_plan)
                    findViewById<TextView>(AppResourceIds.ViewIds.tv_details)
                            .visibility = View.INVISIBLE
                    loadRidePlans(PlanListAdapter.TYPE_SINGLE)
                }
                // No request is sent for this status, so no loading indicator and no buttons
                // appear, and the adapter is given no bundle data.
                1 -> {
                    WheelsAnalytics.trackPlansLoaded(true)
                    (findViewById<View>(AppResourceIds.ViewIds.ctl_title) as CollapsingToolbarLayout)
                            .title = getString(R.string.title_ride_plan)
                    findViewById<TextView>(AppResourceIds.ViewIds.tv_details)
                            .visibility = View.VISIBLE
                    val adapter = PlanListAdapter(PlanListAdapter.TYPE_SINGLE_VERTICAL)
                    findViewById<RecyclerView>(AppResourceIds.ViewIds.recyclerView)
                            .adapter = adapter
                }
                2 -> {
                    WheelsAnalytics.trackPlansLoaded(false)
                    (findViewById<View>(AppResourceIds.ViewIds.ctl_title) as CollapsingToolbarLayout)
                            .title = getString(R.string.title_ride_plan)
                    findViewById<TextView>(AppResourceIds.ViewIds.tv_details)
                            .visibility = View.VISIBLE
                    // The adapter must be attached before loadRidePlans(TYPE_WITH_PURCHASE), whose
                    // success path hard-casts the existing adapter.
                    val adapter = PlanListAdapter(PlanListAdapter.TYPE_WITH_PURCHASE)
                    findViewById<RecyclerView>(AppResourceIds.ViewIds.recyclerView)
                            .adapter = adapter
                    loadRidePlans(PlanListAdapter.TYPE_WITH_PURCHASE)
                }
            }
        }
    }

    override fun onClick(v: View) {
        // Only tv_details is given this listener, in loadUserPlans.
        when (v.id) {
            R.id.tv_details -> {
                WheelsAnalytics.trackEventWithState(WheelsAnalytics.ScribeEvent.DETAILS_CLICKED, WheelsAnalytics.ScreenState.RIDE_PLANS)
                // Opens the transaction list after logging the details click.
                GCTransactionListActivity.launch(this@ChoosePlanActivity)
            }
        }
    }

    /**
     * TYPE_SINGLE inflates two buttons and attaches a new adapter. TYPE_WITH_PURCHASE inflates one
     * button and feeds the adapter already attached. A stub can only inflate once and is then gone,
     * so this must run at most once per activity.
     */
    private fun loadRidePlans(type: Int) {
        // The listener is attached here, before the request is sent at the end of the method.
        val request = BundleOptionInfoRequest()
        request.setListener(object : ResponseListener() {
            override fun onBeanSuccess(bean: GCBaseBean?) {
                super.onBeanSuccess(bean)
                // Pairs with showLoading before sendRequest; onError also calls hideLoading, so
                // the indicator is cleared on either outcome.
                hideLoading()
                findViewById<RecyclerView>(AppResourceIds.ViewIds.recyclerView)
                        .visibility = View.VISIBLE
                findViewById<TipView>(AppResourceIds.ViewIds.tipview)
                        .visibility = View.GONE
                val bundlesBean = bean as? GCMemberBundlesBean
                // A null bean, a bean of another type or zero pricingBundles all take the empty
                // path. That path swaps the status-0 "choose a plan" title for the ride-plan title
                // and inflates no buttons, so there is no way to continue.
                if (bundlesBean == null || bundlesBean.pricingBundles.size == 0) {
                    (findViewById<View>(AppResourceIds.ViewIds.ctl_title) as CollapsingToolbarLayout)
                            .title = getString(R.string.title_ride_plan)
                    findViewById<RecyclerView>(AppResourceIds.ViewIds.recyclerView)
                            .visibility = View.GONE
                    findViewById<View>(AppResourceIds.ViewIds.tipview)
                            .visibility = View.VISIBLE
                    (findViewById<TipView>(AppResourceIds.ViewIds.tipview))
                            .setImage(R.drawable.icon_no_ride_plan)
                    findViewById<TipView>(AppResourceIds.ViewIds.tipview)
                            .setTipString(R.string.no_ride_plan)
                    findViewById<TipView>(AppResourceIds.ViewIds.tipview)
                            .setTipStringColor(Color.parseColor("#4a4a4a"))
                } else {
                    // A type that matches neither constant leaves the list visible but changes
                    // nothing else.
                    when (type) {
                        PlanListAdapter.TYPE_SINGLE -> {
                            val stub = findViewById<View>(AppResourceIds.ViewIds.buttonStub) as ViewStub
                            // layoutResource must be set before inflate(); the stub is then
                            // replaced in the hierarchy, so a second lookup of buttonStub would
                            // not find a ViewStub.
                            stub.layoutResource = R.layout.item_list_choose_plan_btn
                            (findViewById<View>(AppResourceIds.ViewIds.buttonStub) as ViewStub)
                                    .inflate()
                            // tv_ok and tv_pay_per_ride_only come from the inflated layout, so
                            // they can only be found after inflate().
                            val btnOK = findViewById<TextView>(R.id.tv_ok)
                            val btnRidePerRide = findViewById<TextView>(R.id.tv_pay_per_ride_only)
                            btnOK.typeface = FontManager.getSanomatRegular()
                            btnRidePerRide.typeface = FontManager.getSanomatMedium()
                            btnOK.setOnClickListener {
                                proceedToPayment()
                            }
                            // Choosing pay-per-ride simply closes this screen without opening
                            // payment.
                            btnRidePerRide.setOnClickListener {
                                finish()
                            }
                            // For status 0 this is the first adapter attached, so before this
                            // point proceedToPayment would find no selection.
                            val adapter = PlanListAdapter(type, bundlesBean)
                            findViewById<RecyclerView>(AppResourceIds.ViewIds.recyclerView)
                                    .adapter = adapter
                        }
                        PlanListAdapter.TYPE_WITH_PURCHASE -> {
                            val stub = findViewById<View>(AppResourceIds.ViewIds.buttonStub) as ViewStub
                            stub.layoutResource = R.layout.item_list_choose_plan_btn_ok
                            (findViewById<View>(AppResourceIds.ViewIds.buttonStub) as ViewStub)
                                    .inflate()
                            val btnOK = findViewById<TextView>(R.id.tv_ok)
                            btnOK.typeface = FontManager.getSanomatMedium()
                            btnOK.setOnClickListener {
                                proceedToPayment()
                            }
                            // Fails if no PlanListAdapter is attached; only the status 2 path
                            // attaches one first.
                            val adapter = findViewById<RecyclerView>(AppResourceIds.ViewIds.recyclerView)
                                    .adapter as PlanListAdapter
                            // Hands the fetched bundles to the adapter attached in loadUserPlans
                            // for status 2.
                            adapter.setBundles(bundlesBean)
                        }
                    }
                }
            }

            // Hides the list and reuses the tip view with a no-network image and the error message
            // passed in, which may be null.
            override fun onError(errorCode: Int, message: String?) {
                super.onError(errorCode, message)
                hideLoading()
                findViewById<RecyclerView>(AppResourceIds.ViewIds.recyclerView)
                        .visibility = View.GONE
                findViewById<View>(AppResourceIds.ViewIds.tipview).visibility = View.VISIBLE
                (findViewById<TipView>(AppResourceIds.ViewIds.tipview)).setImage(R.drawable.icon_no_network)
                findViewById<TipView>(AppResourceIds.ViewIds.tipview).setTipString(message)
            }
        })

        showLoading(getString(R.string.loading))
        // The request is tagged with this activity instance's hash code as a string.
        ApiRequest.sendRequest(request, hashCode().toString())
    }

    private fun proceedToPayment() {
        // The soft cast yields null when no PlanListAdapter is attached, and the selected id then
        // becomes null too.
        val adapter = findViewById<RecyclerView>(AppResourceIds.ViewIds.recyclerView)
                .adapter as? PlanListAdapter

        // Logs the continue click with the selected id, which may be null, before handing the same
        // id to the payment screen.
        WheelsAnalytics.trackContinueClicked(WheelsAnalytics.ScreenState.RIDE_PLANS, adapter?.selectedId)

        // Passes the selected id, possibly null, as the last argument.
        GCPayActivity.launch(this@ChoosePlanActivity, 7, null, adapter?.selectedId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call made at the end of onCreate.
        mNetAlertHelper.unregister()
    }
}
