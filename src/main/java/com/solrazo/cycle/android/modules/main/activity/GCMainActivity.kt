/*
 * Drives the rider's home screen, switching map, overlays, cards and the drawer according to the
 * current trip state. The state comes from the static fields of OrderStateReceiver and is applied
 * in onStart and again on every local state broadcast received between onStart and onStop.
 * applyTripState compares the incoming state with the previous one kept in tripStatus to decide
 * one-off work, such as clearing map annotations, tracking a trip start or opening the trip
 * summary. It then opens any screen that was requested through the launching intent and parked in
 * companion fields. Location and map-centre callbacks reuse tripStatus to choose how and when to
 * fetch nearby bikes and when to warn about leaving the zone.
 */
package com.solrazo.cycle.android.modules.main.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.ArcShape
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.DrawerLayout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.solrazo.cycle.android.GCApplication
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.activity.MainActivity
import com.solrazo.cycle.android.bean.GCBikeBean
import com.solrazo.cycle.android.bean.GCOrderBean
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity
import com.solrazo.cycle.android.libcommon.config.ConfigManager
import com.solrazo.cycle.android.libcommon.content.ContentConfigManager
import com.solrazo.cycle.android.libcommon.user.UserInfoManager
import com.solrazo.cycle.android.libcommon.utils.DensityUtils
import com.solrazo.cycle.android.libcommon.utils.FontManager
import com.solrazo.cycle.android.libcommon.utils.Logger
import com.solrazo.cycle.android.libcommon.utils.Preferences
import com.solrazo.cycle.android.libcommon.utils.ToastUtils
import com.solrazo.cycle.android.location.NavigationHelper
import com.solrazo.cycle.android.location.ScooterMapView
import com.solrazo.cycle.android.modules.feedback.GCHelpCentreActivity
import com.solrazo.cycle.android.modules.launch.GCNewFeatureActivity
import com.solrazo.cycle.android.modules.main.OrderStateReceiver
import com.solrazo.cycle.android.modules.main.fragment.GCUserCenterFragment
import com.solrazo.cycle.android.modules.other.GCHowToUseActivity
import com.solrazo.cycle.android.modules.other.GCWebpageActivity
import com.solrazo.cycle.android.modules.usercenter.grabpay.ChoosePlanActivity
import com.solrazo.cycle.android.modules.usercenter.grabpay.GCNewGrabPayActivity
import com.solrazo.cycle.android.modules.usercenter.myrides.activity.GCEndTripActivity
import com.solrazo.cycle.android.modules.usercenter.myrides.activity.GCOrderListActivity
import com.solrazo.cycle.android.modules.usercenter.settings.GCSettingActivity
import com.solrazo.wheels.R
import com.leanplum.Leanplum

/**
 * The drawer listener keeps the drawer's lock mode in step with its open state, and the
 * user-centre fragment reports menu taps back through onAction.
 */
class GCMainActivity : MainActivity(), DrawerLayout.DrawerListener, GCUserCenterFragment.ActionListener {
    /**
     * Request code for the settings screen; onActivityResult matches it to detect a logout coming
     * back from settings.
     */
    private val settingsRequestCode = 3
    /**
     * Order last passed to applyTripState, which may be null when no order is active.
     */
    private var currentOrder: GCOrderBean? = null
    private lateinit var mUseStateReceiver: UseStateReceiver
    private lateinit var mUserInfoReceiver: UserInfoReceiver
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var userCenterFragment: GCUserCenterFragment

    /**
     * Fare popup, created on the first tap of the fare tip icon and reused on later taps.
     */
    private var feeWindow: PopupWindow? = null
    /**
     * Becomes true once onLocationChanged first sees an idle or unpaid state with user info
     * loaded, and stays true for the life of this activity; gates the feed-card animation, the
     * pending FEEDCARD screen and the guideline reset after a trip.
     */
    private var feedCardShown = false
    /**
     * Centred unlocking overlay, inflated lazily by showUnlocking and added once to the content
     * view.
     */
    private var unlockingView: View? = null
    private var unlockingText: TextView? = null
    /**
     * A second overlay from the same loading layout, shown while the scooter is locking (state 99)
     * and kept apart from the unlocking overlay.
     */
    private var progressView: View? = null
    private var progressText: TextView? = null
    /**
     * Previous trip state; -1 means no state has been applied yet, which keeps pending screens
     * from opening and makes every real state count as a change.
     */
    private var tripStatus = -1

    override val layoutResId: Int
        get() = R.layout.activity_main

    /**
     * The drawer starts locked closed, so it can only be opened from the menu icon, and any screen
     * request in the launching intent is stored for applyTripState to act on later.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        ivTitleLeftNav.visibility = View.VISIBLE
        ivTitleLeftNav.setOnClickListener {
            WheelsAnalytics.trackEventWithState(WheelsAnalytics.ScribeEvent.MENU_ICON_CLICKED, WheelsAnalytics.ScreenState.REQUEST)
            drawerLayout.openDrawer(Gravity.LEFT)
        }
        drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Locked closed so an edge swipe over the map can't pull the drawer out; onDrawerOpened
        // unlocks it again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        drawerLayout.addDrawerListener(this)

        userCenterFragment = supportFragmentManager.findFragmentById(R.id.usercenter_fragment) as GCUserCenterFragment
        userCenterFragment.setListener(this)
        mUseStateReceiver = UseStateReceiver()
        mUserInfoReceiver = UserInfoReceiver()
        // Only stores the requested screen; nothing opens until onStart applies a known trip
        // state.
        handleIntent(intent)
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    override fun onDrawerStateChanged(newState: Int) {}

    /**
     * Relocks after closing so the next open has to come from the menu icon again.
     */
    override fun onDrawerClosed(drawerView: View) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * Unlocked while open so the user can swipe the drawer shut, and user info is refreshed each
     * time it opens.
     */
    override fun onDrawerOpened(drawerView: View) {
        UserInfoManager.getInstance().refreshUserInfo()
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * A new launch request closes an open drawer first, then parks its screen type and url in the
     * same way onCreate does.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
        handleIntent(intent)
    }

    /**
     * Receivers are registered here and unregistered in onStop, so state updates only reach the
     * screen while it is visible; the current state is applied right away because broadcasts sent
     * while stopped were missed.
     */
    override fun onStart() {
        super.onStart()
        // Trip-state updates trigger applyTripState, and user-info updates refresh the feed cards
        // and drawer or end the session.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUseStateReceiver, IntentFilter("com.solrazo.cycle.android.state.update"))
        LocalBroadcastManager.getInstance(this).registerReceiver(mUserInfoReceiver, IntentFilter("com.pridatro.cycle.userinfo.update"))
        // An order id set through setPendingOrderId is turned into one state request and then
        // cleared so it is sent only once.
        if (!TextUtils.isEmpty(pendingOrderId)) {
            OrderStateReceiver.sendStateRequest(pendingOrderId)
            pendingOrderId = null
        }
        // Reads the latest state, order and bike held statically by OrderStateReceiver instead of
        // waiting for the next broadcast.
        applyTripState(OrderStateReceiver.state, OrderStateReceiver.order, OrderStateReceiver.bike)
        setupFeedCards()
        userCenterFragment.refreshUserInfo()
    }

    /**
     * Runs under the activity's monitor, shared with setupFeedCards. Inside the when, the
     * parameter tripStatus is the new state while this.tripStatus still holds the previous one
     * until it is overwritten after the when, which is how each branch tells a real transition
     * from a repeat of the same state. State 0 shows the unlocking overlay, 1 and 99 are on a
     * trip, 2 has an unpaid order, 3 is idle and any other value hides everything.
     */
    @Synchronized
    fun applyTripState(tripStatus: Int, currentOrder: GCOrderBean?, bean: GCBikeBean?) {
        // Stored first because the state-2 and state-3 branches read this.currentOrder rather than
        // the parameter.
        this.currentOrder = currentOrder
        when (tripStatus) {
            // Unlocking: the map chrome is hidden and the overlay shown; the education banner
            // changes only when user info is loaded, and appears only for a user with no completed
            // trips.
            0 -> {
                rlTitle.visibility = View.GONE
                ivTitleLeftNav.visibility = View.GONE
                val userInfo = UserInfoManager.getInstance().userInfo
                if (userInfo != null) {
                    if (userInfo.completedTrips == 0) {
                        rlUserEducation.visibility = View.VISIBLE
                    } else {
                        rlUserEducation.visibility = View.GONE
                    }
                }
                ivPin.visibility = View.VISIBLE
                cvPin.visibility = View.GONE
                clRiding.visibility = View.GONE
                llUnpay.visibility = View.GONE
                tvParkingTip.visibility = View.GONE
                showUnlocking(this.resources.getString(R.string.main_unlocking))
                llFeed.visibility = View.VISIBLE
                flTip.visibility = View.GONE
            }
            // On a trip, where 99 is the locking phase; the locking overlay itself is driven from
            // updateOnTripView.
            1, 99 -> {
                rlTitle.visibility = View.GONE
                ivTitleLeftNav.visibility = View.GONE
                rlUserEducation.visibility = View.VISIBLE
                ivPin.visibility = View.VISIBLE
                clRiding.visibility = View.VISIBLE
                llUnpay.visibility = View.GONE
                tvParkingTip.visibility = View.GONE
                hideUnlocking()
                // Without an order, the trip card and promo icon keep their previous contents.
                if (currentOrder != null) {
                    updateOnTripView(currentOrder, bean)
                    offer = currentOrder.offer
                    updatePromoIcon()
                }
                Leanplum.advanceTo(WheelsAnalytics.ScreenState.ON_TRIP.label)
                // One-off work only when arriving from a state other than 1 or 99: recentre on the
                // last known location, drop the parking and bike annotations, and track the trip
                // start once rather than on every repeated broadcast.
                if (this.tripStatus != 1 && this.tripStatus != 99) {
                    var lastLocation = NavigationHelper.lastLocation
                    if (lastLocation != null) {
                        gwMap.centerOn(lastLocation)
                    }
                    parkBeans.clear()
                    gwMap.clearAnnotations()
                    gwMap.deselectAnnotation()
                    rlNearbyDetail.visibility = View.GONE
                    WheelsAnalytics.trackScooterTripScreenLoaded(
                            WheelsAnalytics.ScreenState.ON_TRIP, currentOrder?.getId(), currentOrder?.getBikeNo())
                    WheelsAnalytics.trackTripStarted(currentOrder?.getId())
                }
                // Guideline end 0 lets the trip card sit at the very bottom while the feed is
                // hidden.
                guidelineBottom.setGuidelineEnd(0)
                llFeed.visibility = View.GONE
            }
            // Unpaid order: the unlock button takes the disabled background and the unpaid bar is
            // shown with its tip text.
            2 -> {
                rlTitle.visibility = View.VISIBLE
                // Only toggles between GONE and VISIBLE, leaving the icon alone when something
                // else has made it INVISIBLE; the same check guards the education banner below.
                if (ivTitleLeftNav.visibility != View.INVISIBLE) ivTitleLeftNav.visibility = View.VISIBLE
                val userInfo = UserInfoManager.getInstance().userInfo
                if (userInfo != null) {
                    if (userInfo.completedTrips == 0) {
                        if (rlUserEducation.visibility != View.INVISIBLE) rlUserEducation.visibility = View.VISIBLE
                    } else {
                        rlUserEducation.visibility = View.GONE
                    }
                }
                ivPin.visibility = View.VISIBLE
                cvPin.visibility = View.GONE
                llUnlock.setBackgroundResource(R.drawable.bg_common_button_disabled)
                clRiding.visibility = View.GONE
                llUnpay.visibility = View.VISIBLE
                tvUnpayTip.setText(getString(R.string.main_unpay_tip))
                tvParkingTip.visibility = View.GONE
                hideUnlocking()
                // isInitialFetch set to true makes the next onLocationChanged fetch bikes again
                // for the new state, after the map is cleared of on-trip annotations.
                if (this.tripStatus != 2) {
                    isInitialFetch = true
                    parkBeans.clear()
                    gwMap.clearAnnotations()
                    gwMap.deselectAnnotation()
                    rlNearbyDetail.visibility = View.GONE
                    WheelsAnalytics.trackEventWithState(
                            WheelsAnalytics.ScribeEvent.PAYMENT_PENDING_REQUEST, WheelsAnalytics.ScreenState.REQUEST)
                    WheelsAnalytics.trackAppLoaded(System.currentTimeMillis() - GCApplication.startTime, WheelsAnalytics.ScreenState.REQUEST)
                }
                // The summary opens only on the step from an active trip (1 or 99) into unpaid,
                // not when the app starts up already unpaid.
                if (this.currentOrder != null) {
                    if (this.tripStatus == 1 || this.tripStatus == 99) {
                        Leanplum.advanceTo(WheelsAnalytics.ScreenState.TRIP_SUMMARY.label)
                        GCEndTripActivity.launchSummary(this, this.currentOrder)
                    }
                }
                // After a trip the guideline went to 0, so it is moved back above the feed cards,
                // but only when the feed has already been shown.
                if (feedCardShown) {
                    if (this.tripStatus == 1 || this.tripStatus == 99) {
                        guidelineBottom.setGuidelineEnd(resources.getDimensionPixelSize(R.dimen.main_card_end_with_feed))
                    }
                }
                llFeed.visibility = View.VISIBLE
                flTip.visibility = View.GONE
                // Any offer and redemption id from the ride are cleared before the promo icon is
                // redrawn.
                offer = null
                redemptionId = 0L
                updatePromoIcon()
            }
            // Idle: the unlock button is enabled; a new user sees the parking tip until the
            // preference flag "tv_parking_tip" becomes true.
            3 -> {
                rlTitle.visibility = View.VISIBLE
                if (ivTitleLeftNav.visibility != View.INVISIBLE) ivTitleLeftNav.visibility = View.VISIBLE
                val userInfo = UserInfoManager.getInstance().userInfo
                if (userInfo != null) {
                    if (userInfo.completedTrips == 0) {
                        if (!Preferences.getBoolean(this, "tv_parking_tip", false)) {
                            tvParkingTip.visibility = View.VISIBLE
                        }
                        if (rlUserEducation.visibility != View.INVISIBLE) rlUserEducation.visibility = View.VISIBLE
                    } else {
                        rlUserEducation.visibility = View.GONE
                    }
                }
                ivPin.visibility = View.VISIBLE
                cvPin.visibility = View.GONE
                llUnlock.setBackgroundResource(R.drawable.bg_common_button_enabled)
                clRiding.visibility = View.GONE
                llUnpay.visibility = View.GONE
                hideUnlocking()
                // Same reset of the map and the initial fetch as state 2, done only on entering
                // state 3.
                if (this.tripStatus != 3) {
                    isInitialFetch = true
                    parkBeans.clear()
                    gwMap.clearAnnotations()
                    gwMap.deselectAnnotation()
                    rlNearbyDetail.visibility = View.GONE
                    WheelsAnalytics.trackAppLoaded(System.currentTimeMillis() - GCApplication.startTime, WheelsAnalytics.ScreenState.REQUEST)
                }
                // With an order still attached, the trip has just ended; with none, the screen is
                // treated as a plain request screen.
                if (this.currentOrder != null) {
                    Leanplum.advanceTo(WheelsAnalytics.ScreenState.TRIP_SUMMARY.label)
                    // fineStatus 2 turns the idle screen into an unpaid-fine screen: the unpaid
                    // bar shows the fine tip and unlocking is shown as disabled.
                    if (this.currentOrder?.fineStatus == 2) {
                        WheelsAnalytics.trackEventWithState(
                                WheelsAnalytics.ScribeEvent.SETTLE_FINE, WheelsAnalytics.ScreenState.REQUEST)
                        offer = null
                        updatePromoIcon()
                        llUnpay.visibility = View.VISIBLE
                        tvUnpayTip.setText(getString(R.string.main_unpay_fine_tip))
                        llUnlock.setBackgroundResource(R.drawable.bg_common_button_disabled)
                        // The state request and summary happen only when the order id differs from
                        // OrderStateReceiver.lastUpdate, so the same finished order doesn't open
                        // its summary on every repeated broadcast.
                        if (this.currentOrder?.getId() != OrderStateReceiver.lastUpdate) {
                            OrderStateReceiver.sendStateRequest(this.currentOrder?.getId()?.toString())
                            GCEndTripActivity.launchSummary(this, this.currentOrder)
                        }
                    } else if (this.currentOrder?.getId() != OrderStateReceiver.lastUpdate) {
                        OrderStateReceiver.sendStateRequest(this.currentOrder?.getId()?.toString())
                        ToastUtils.showToast(resources.getString(R.string.main_end_trip_tip))
                        GCEndTripActivity.launchSummary(this, this.currentOrder)
                        offer = null
                        updatePromoIcon()
                    }
                } else {
                    Leanplum.advanceTo(WheelsAnalytics.ScreenState.REQUEST.label)
                }
                // Same guideline restore as in state 2, tested against the previous state, which
                // this.tripStatus still holds here.
                if (feedCardShown) {
                    if (this.tripStatus == 1 || this.tripStatus == 99) {
                        guidelineBottom.setGuidelineEnd(resources.getDimensionPixelSize(R.dimen.main_card_end_with_feed))
                    }
                }
                llFeed.visibility = View.VISIBLE
                flTip.visibility = View.GONE
            }
            else -> {
                // Any other value, including -1, hides the whole trip UI and both feed and tip
                // panels.
                rlTitle.visibility = View.GONE
                ivTitleLeftNav.visibility = View.GONE
                rlUserEducation.visibility = View.GONE
                ivPin.visibility = View.GONE
                cvPin.visibility = View.GONE
                llUnlock.setBackgroundResource(R.drawable.bg_common_button_disabled)
                clRiding.visibility = View.GONE
                llUnpay.visibility = View.GONE
                tvParkingTip.visibility = View.GONE
                hideUnlocking()
                llFeed.visibility = View.GONE
                flTip.visibility = View.GONE
            }
        }
        // From here on this.tripStatus is the new state, which the pending-screen checks below and
        // the location callbacks rely on.
        this.tripStatus = tripStatus
        // Open the screen requested through the launching intent once the trip state is known
        if (this.tripStatus != -1) {
            // A pending screen is cleared only once it is actually opened, so a request that the
            // current state doesn't allow waits for a later call; for example SETTINGS arriving
            // during a trip opens only once state 2 or 3 is applied.
            if (!TextUtils.isEmpty(pendingScreenType)) {
                when (pendingScreenType) {
                    "SETTINGS" -> {
                        if (this.tripStatus == 3 || this.tripStatus == 2) {
                            GCSettingActivity.start(this, settingsRequestCode)
                            pendingScreenType = null
                        }
                    }
                    "RIDEPLAN" -> {
                        if (this.tripStatus == 3 || this.tripStatus == 2) {
                            ChoosePlanActivity.start(this)
                            pendingScreenType = null
                        }
                    }
                    "FEEDCARD" -> {
                        if ((this.tripStatus == 3 || this.tripStatus == 2) && feedCardShown) {
                            showFeedCard()
                            pendingScreenType = null
                        }
                    }
                    "HOWTORIDE" -> {
                        // Passes the banner's top and measured height, so the how-to screen can
                        // line up with the banner as laid out now.
                        GCHowToUseActivity.launch(this, rlUserEducation.top, rlUserEducation.measuredHeight, 1)
                        pendingScreenType = null
                    }
                    "HISTORY" -> {
                        if (this.tripStatus == 3 || this.tripStatus == 2) {
                            GCOrderListActivity.launch(this)
                            pendingScreenType = null
                        }
                    }
                    "WEBVIEW" -> {
                        // The url is opened only when present, but both pending values are cleared
                        // either way, since pendingScreenType is set from the url that was just
                        // nulled.
                        if (!TextUtils.isEmpty(pendingUrl)) {
                            GCWebpageActivity.openUrl(this, pendingUrl)
                        }
                        pendingUrl = null
                        pendingScreenType = pendingUrl
                    }
                    "HELPCENTER" -> {
                        GCHelpCentreActivity.startHelpCentre(this)
                        pendingScreenType = null
                    }
                }
            }
        }
    }

    /**
     * Fills the on-trip card from the order and bike: the priority tip, the locking overlay, the
     * battery ring, the masked bike number, ride time and the fare.
     */
    private fun updateOnTripView(orderBean: GCOrderBean, bikeBean: GCBikeBean?) {
        // A tip replaces a visible one only when its type is at least lastTipType; for example,
        // with tip 3 showing, a type-1 tip is skipped, while a hidden panel always takes the new
        // tip. lastTipType lives in the companion, so it outlasts this activity instance.
        if (flTip.visibility != View.VISIBLE || lastTipType <= orderBean.onTripTipType) {
            when (orderBean.getOnTripTipType()) {
                1 -> {
                    WheelsAnalytics.trackOngoingTripAppears(orderBean.getId())
                    flTip.visibility = View.VISIBLE
                    lastTipType = 1
                    flTip.startAnimation(mainFadeIn)
                    ivTipImage.setImageResource(R.drawable.ontrip_tip_1)
                    tvTipTitle.setText(resources.getString(R.string.main_ontrip_ongoing_title))
                    // Digits in the tip are shown in bold
                    val spannableStringBuilder = SpannableStringBuilder.valueOf("")
                    // Each character is appended in order, so index i in the builder is the same
                    // as index i in the tip, and the span covers exactly that one digit; for "Park
                    // in 5 min" only the "5" becomes bold.
                    val length = orderBean.onTripTip.length
                    for (i in 0 until length) {
                        if (orderBean.getOnTripTip()[i] >= '0' && orderBean.getOnTripTip()[i] <= '9') {
                            spannableStringBuilder.append(orderBean.getOnTripTip()[i])
                            spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        } else {
                            spannableStringBuilder.append(orderBean.getOnTripTip()[i])
                        }
                    }
                    tvTipContent.setText(spannableStringBuilder)
                    tvTipTop.setText(resources.getString(R.string.main_ontrip_ongoing_top))
                    // Hides the tip with a fade-out animation.
                    tvTipTop.setOnClickListener {
                        WheelsAnalytics.trackOngoingTripButtonClicked(orderBean.getId())
                        flTip.visibility = View.GONE
                        flTip.startAnimation(mainFadeOut)
                    }
                    tvTipBottom.visibility = View.VISIBLE
                    tvTipBottom.setText(resources.getString(R.string.main_ontrip_ongoing_bottom))
                    // Hides the tip and opens the parking search with no query data.
                    tvTipBottom.setOnClickListener {
                        WheelsAnalytics.trackOngoingTripLinkClicked(orderBean.getId())
                        flTip.visibility = View.GONE
                        GCParkingSearchResultActivity.start(this, null, null)
                    }
                }
                // Battery-low tip: the parking-search action sits on the top button and the bottom
                // button is hidden.
                2 -> {
                    WheelsAnalytics.trackBatteryLowAppears(orderBean.getId())
                    flTip.visibility = View.VISIBLE
                    lastTipType = 2
                    flTip.startAnimation(mainFadeIn)
                    ivTipImage.setImageResource(R.drawable.ontrip_tip_2)
                    tvTipTitle.setText(resources.getString(R.string.main_ontrip_battery_low_title))
                    val spannableStringBuilder = SpannableStringBuilder.valueOf("")
                    val length = orderBean.onTripTip.length
                    for (i in 0 until length) {
                        if (orderBean.getOnTripTip()[i] >= '0' && orderBean.getOnTripTip()[i] <= '9') {
                            spannableStringBuilder.append(orderBean.getOnTripTip()[i])
                            spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        } else {
                            spannableStringBuilder.append(orderBean.getOnTripTip()[i])
                        }
                    }
                    tvTipContent.setText(spannableStringBuilder)
                    tvTipTop.setText(resources.getString(R.string.main_ontrip_ongoing_bottom))
                    tvTipTop.setOnClickListener {
                        WheelsAnalytics.trackBatteryLowButtonClicked(orderBean.getId())
                        flTip.visibility = View.GONE
                        GCParkingSearchResultActivity.start(this, null, null)
                    }
                    tvTipBottom.visibility = View.GONE
                }
                // Max-time tip, laid out like the battery-low tip.
                3 -> {
                    WheelsAnalytics.trackMaxTimeAppears(orderBean.getId())
                    flTip.visibility = View.VISIBLE
                    lastTipType = 3
                    flTip.startAnimation(mainFadeIn)
                    ivTipImage.setImageResource(R.drawable.ontrip_tip_3)
                    tvTipTitle.setText(resources.getString(R.string.main_ontrip_max_time_title))
                    val spannableStringBuilder = SpannableStringBuilder.valueOf("")
                    val length = orderBean.onTripTip.length
                    for (i in 0 until length) {
                        if (orderBean.getOnTripTip()[i] >= '0' && orderBean.getOnTripTip()[i] <= '9') {
                            spannableStringBuilder.append(orderBean.getOnTripTip()[i])
                            spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        } else {
                            spannableStringBuilder.append(orderBean.getOnTripTip()[i])
                        }
                    }
                    tvTipContent.setText(spannableStringBuilder)
                    tvTipTop.setText(resources.getString(R.string.main_ontrip_ongoing_bottom))
                    tvTipTop.setOnClickListener {
                        WheelsAnalytics.trackMaxTimeButtonClicked(orderBean.getId())
                        flTip.visibility = View.GONE
                        GCParkingSearchResultActivity.start(this, null, null)
                    }
                    tvTipBottom.visibility = View.GONE
                }
            }
        }

        // Uses OrderStateReceiver.state rather than the state passed to applyTripState, so state
        // 99 shows the locking overlay and any other state removes it.
        if (OrderStateReceiver.state == 99) {
            showProgress(this.resources.getString(R.string.main_locking))
        } else {
            hideProgress()
        }
        // Without a bike, the battery ring, estimate and bike id keep their previous values.
        if (bikeBean != null) {
            tvRidingBatteryLevel.text = bikeBean.batteryLevel.toString() + "%"
            // Both arcs start at -90 degrees, the top of the circle. The used arc sweeps clockwise
            // through the spent share, so at 75% battery its sweep is 360 - 270 = 90 degrees.
            val batteryUsedDrawable = ShapeDrawable(ArcShape(-90.0f, 360.0f - bikeBean.getBatteryLevel() * 360.0f / 100.0f))
            batteryUsedDrawable.paint.setColor(Color.parseColor("#E6E6E6"))
            batteryUsedDrawable.paint.setAntiAlias(true)
            batteryUsedDrawable.paint.setStyle(Paint.Style.FILL)
            batteryUsedDrawable.paint.setStrokeWidth(
                resources.getDimensionPixelSize(R.dimen.main_battery_level_circle_line_width).toFloat())
            vRidingBatteryUsed.setBackground(batteryUsedDrawable)
            // The remaining share sweeps counter-clockwise from the top, -270 degrees at 75%, so
            // the two arcs meet and fill the whole circle.
            val batteryUnusedDrawable = ShapeDrawable(ArcShape(-90.0f, bikeBean.getBatteryLevel() * -360.0f / 100.0f))
            batteryUnusedDrawable.paint.setColor(Color.parseColor("#33C072"))
            batteryUnusedDrawable.paint.setAntiAlias(true)
            batteryUnusedDrawable.paint.setStyle(Paint.Style.FILL)
            batteryUnusedDrawable.paint.setStrokeWidth(
                resources.getDimensionPixelSize(R.dimen.main_battery_level_circle_line_width).toFloat())
            vRidingBatteryUnused.setBackground(batteryUnusedDrawable)
            // A full circle filled with white sits behind the bike icon.
            val batteryBikeDrawable = ShapeDrawable(ArcShape(-90.0f, 360.0f))
            batteryBikeDrawable.paint.setColor(Color.WHITE)
            batteryBikeDrawable.paint.setAntiAlias(true)
            batteryBikeDrawable.paint.setStyle(Paint.Style.FILL)
            ivRidingBatteryBike.setBackground(batteryBikeDrawable)
            if (!TextUtils.isEmpty(bikeBean.getEstimateDes())) tvRidingEstimate.setText(
                bikeBean.getEstimateDes()) else tvRidingEstimate.setText(
                "--")
            // Mask all but the last four characters of the bike number
            if (bikeBean.getNo() != null && bikeBean.getNo().length > 4) {
                // For "AB123456" maskLength is 4 and the text becomes "****3456"; a number of four
                // characters or fewer leaves tvRidingId as it was.
                val maskedNo = StringBuilder()
                val maskLength = bikeBean.getNo().length - 4
                for (i in 0 until maskLength) {
                    maskedNo.append("*")
                }

                maskedNo.append(bikeBean.getNo().substring(bikeBean.getNo().length - 4, bikeBean.getNo().length))
                tvRidingId.text = maskedNo.toString()
            }
        }

        // useTime is handled as seconds: 3599 gives 59 + 1 = 60 minutes, shown as "01:00"; 0 shows
        // "00:01"; 125 shows "00:03".
        val useTime = orderBean.getUseTime()
        // The minute under way counts, and 60 of them carry into the hours
        val startedMinutes = useTime / 60 + 1
        val hours = startedMinutes / 60
        // Hours are padded to two digits only below 10, so 100 hours shows as "100".
        val hourText = if (hours < 10) "0$hours" else "" + hours
        val minutes = startedMinutes % 60
        val timeText = if (minutes < 10) "$hourText:0$minutes" else "$hourText:$minutes"
        tvTime.text = timeText
        // The balance is filled only when both currency and price are non-empty, so otherwise the
        // previous amount stays on screen.
        if (!TextUtils.isEmpty(orderBean.getCurrency()) && !TextUtils.isEmpty(orderBean.getPrice())) {
            tvBalance.text = orderBean.getCurrency() + orderBean.getPrice()
        }

        // In a package the fare label depends on whether free time has run out; outside a package
        // a plain fare label is shown and the tip icon has no click action.
        if (orderBean.isInPackage) {
            // Once useTime reaches freeTime the fare label and tip icon appear; the icon's
            // listener is set again on every update.
            if (orderBean.getUseTime() >= orderBean.getFreeTime()) {
                tvBalanceText.setText(R.string.main_fare)
                ivBalanceTip.visibility = View.VISIBLE
                ivBalanceTip.setOnClickListener { v ->
                    if (feeWindow == null) {
                        // The popup's description is filled only when it is first built, so later
                        // taps show the text from the order that was current at that first tap.
                        val inflate = LayoutInflater.from(this).inflate(R.layout.popupwindow_fee_main, null)
                        val tv_desc = inflate.findViewById<TextView>(R.id.tv_desc)
                        tv_desc.setTypeface(FontManager.getSanomatRegular())
                        tv_desc.setText(orderBean.getUnitPriceDes())
                        // Measuring with unspecified specs gives the content a size before it is
                        // shown, which the offsets below need.
                        inflate.measure(0, 0)
                        // The focusable popup together with outside touch lets a tap elsewhere
                        // dismiss it.
                        feeWindow = PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                        if (feeWindow != null) {
                            feeWindow!!.setOutsideTouchable(true)
                        }
                    }

                    if (feeWindow != null) {
                        // Screen coordinates of the icon; location[1] is its top edge.
                        val location = IntArray(2)
                        ivBalanceTip.getLocationOnScreen(location)
                        val measuredHeight: Int = feeWindow!!.getContentView().getMeasuredHeight()
                        val measuredWidth: Int = feeWindow!!.getContentView().getMeasuredWidth()
                        val order = OrderStateReceiver.order
                        WheelsAnalytics.trackFareInfoClicked(
                                WheelsAnalytics.ScreenState.ON_TRIP, if (order != null) order.id else null)
                        // With END gravity, x is counted from the right edge: width of clRiding
                        // minus the icon's right edge minus a quarter of the popup width, plus
                        // half the icon width and 2.5dp. y is the icon's top minus the popup
                        // height plus 10dp, so the popup sits just above the icon and overlaps it
                        // slightly.
                        feeWindow!!.showAtLocation(ivBalanceTip,
                                Gravity.END or Gravity.TOP,
                                clRiding.measuredWidth - ivBalanceTip.right - measuredWidth / 4 +
                                        ivBalanceTip.getMeasuredWidth() / 2 +
                                        DensityUtils.dpToPx(GCApplication.getInstance(), 2.5f),
                                location[1] - measuredHeight + DensityUtils.dpToPx(GCApplication.getInstance(), 10f))
                    }
                }
            } else {
                // freeTime is divided by 60 for the label, so 1800 is shown as 30.
                tvBalanceText.setText(String.format(this.getString(R.string.free_price_des), orderBean.getFreeTime() / 60))
                ivBalanceTip.visibility = View.GONE
                ivBalanceTip.setOnClickListener(null)
            }
        } else {
            tvBalanceText.setText(R.string.main_fare)
            ivBalanceTip.visibility = View.GONE
            ivBalanceTip.setOnClickListener(null)
        }

    }

    /**
     * Shares the activity monitor with applyTripState.
     */
    @Synchronized
    fun setupFeedCards() {
        if (clOnboarding.visibility == View.VISIBLE) {
            val userInfo = UserInfoManager.getInstance().userInfo
            // Because && binds tighter than ||, the onboarding card goes away when the user has
            // packageStatus 1, or when paymentType is not 4 and is not type 1 with a zero balance.
            // For example, paymentType 1 with balance "0" keeps onboarding unless packageStatus is
            // 1, while an empty balance counts as not zero.
            if (userInfo != null && (userInfo.packageStatus == 1 ||
                            (userInfo.paymentType != 1 || TextUtils.isEmpty(userInfo.balance) || java.lang.Float.parseFloat(userInfo.balance) != 0f) &&
                            userInfo.paymentType != 4)) {
                clOnboarding.visibility = View.GONE
                clOnboarding.startAnimation(mainFadeOut)
                clRequest.visibility = View.VISIBLE
                clRequest.startAnimation(mainFadeIn)
            }
        }
        // The feed is reloaded and redrawn on every call, whether or not onboarding changed.
        loadFeedCards()
        feedAdapter?.notifyDataSetChanged()
    }

    /**
     * Handles drawer menu taps from GCUserCenterFragment; a null or unknown tag does nothing.
     */
    override fun onAction(actionTag: String?) {
        if (actionTag != null) {
            // All tags apart from "AC_HOW" and "AC_USERAGREEMENT" are tracked against the
            // navigation-drawer screen state before their screen opens.
            when (actionTag) {
                "AC_HOW" -> GCHowToUseActivity.launch(this, rlUserEducation.top, rlUserEducation.measuredHeight, 1)
                "AC_HELP_CENTRE" -> {
                    WheelsAnalytics.trackEventWithState(
                            WheelsAnalytics.ScribeEvent.HELP_CENTRE_CLICKED,
                            WheelsAnalytics.ScreenState.NAVIGATION_DRAWER)
                    GCWebpageActivity.startHelpCentre(this, GCWebpageActivity.getHelpUrl(), WheelsAnalytics.ScreenState.NAVIGATION_DRAWER.label)
                }
                "AC_WALLET" -> {
                    WheelsAnalytics.trackEventWithState(
                            WheelsAnalytics.ScribeEvent.RIDE_PLANS_CLICKED,
                            WheelsAnalytics.ScreenState.NAVIGATION_DRAWER)
                    ChoosePlanActivity.start(this)
                }
                "AC_ORDER" -> {
                    WheelsAnalytics.trackEventWithState(
                            WheelsAnalytics.ScribeEvent.HISTORY_CLICKED,
                            WheelsAnalytics.ScreenState.NAVIGATION_DRAWER)
                    GCOrderListActivity.launch(this)
                }
                "AC_GRABPAY" -> {
                    WheelsAnalytics.trackEventWithState(
                            WheelsAnalytics.ScribeEvent.GRABPAY_CLICKED,
                            WheelsAnalytics.ScreenState.NAVIGATION_DRAWER)
                    GCNewGrabPayActivity.start(this)
                }
                "AC_USERSETTINGS" -> {
                    WheelsAnalytics.trackEventWithState(
                            WheelsAnalytics.ScribeEvent.SETTINGS_CLICKED,
                            WheelsAnalytics.ScreenState.NAVIGATION_DRAWER)
                    GCSettingActivity.start(this, settingsRequestCode)
                }
                "AC_USERAGREEMENT" -> GCWebpageActivity.openTermsPage(this)
                else -> {
                }
            }
        }
    }

    /**
     * Each location fix can show the feed once, fetch bikes for the first time after entering an
     * idle or unpaid state, refresh bikes on a timer during a trip, and warn once about being
     * outside the zone.
     */
    override fun onLocationChanged(coord: NavigationHelper.LatLng) {
        // Runs only once per activity, and only after user info has loaded.
        if ((tripStatus == 3 || tripStatus == 2)
                && !feedCardShown) {
            val userInfo = UserInfoManager.getInstance().userInfo
            if (userInfo != null) {
                feedCardShown = true
                // The feed slides in after 500 ms; a FEEDCARD request waiting here opens at 1000
                // ms, after the feed has appeared.
                guidelineBottom.postDelayed({ mainFeedIn.start() }, 500)
                if ("FEEDCARD" == pendingScreenType) {
                    pendingScreenType = null
                    guidelineBottom.postDelayed({ showFeedCard() }, 1000)
                }
            }
        }

        // The first fix after entering state 2 or 3 fetches bikes around the rider and clears
        // isInitialFetch, so later fixes skip this block.
        if ((tripStatus == 3 || tripStatus == 2)
                && isInitialFetch) {
            isInitialFetch = false
            fetchBikes(coord.longitude, coord.latitude, true, false)
        }

        // During a trip, bikes are fetched again only when more than the configured readTimeout
        // has passed since lastUpdateTime, and the time is reset after each fetch.
        if (tripStatus == 1 || tripStatus == 99) {
            val elapsed = System.currentTimeMillis() - lastUpdateTime
            // lastUpdateTime is updated only when a fetch is made, so fixes inside the interval do
            // nothing here.
            if (elapsed > ConfigManager.getInstance().readTimeout) {
                fetchBikes(coord.longitude, coord.latitude, false, true)
                lastUpdateTime = System.currentTimeMillis()
            }
        }

        // The outside-zone dialog shows only in states 2 and 3 and only while isRefreshEnabled is
        // true, which is cleared here so one dialog is shown at a time.
        if (gwMap.getZoneStatus(coord) == ScooterMapView.ZoneStatus.OUT) {
            if ((tripStatus == 3 || tripStatus == 2)
                    && isRefreshEnabled) {
                isRefreshEnabled = false
                WheelsAnalytics.trackEventWithState(
                        WheelsAnalytics.ScribeEvent.OUTSIDE_ZONE_APPEARS, WheelsAnalytics.ScreenState.REQUEST)
                GCCommonDialogActivity.show(this, null, (GCApplication.getInstance() as GCApplication).outsidePopup, "OK", false)
            }
        }
    }

    /**
     * Moving the map fetches bikes when the new centre is at least 200 (in distanceBetween's
     * units) from the last fetch centre. During a trip, a centre outside the zone shows the fine
     * pin card.
     */
    override fun onCenterChanged(visualCenter: NavigationHelper.LatLng) {
        // Local copy of the inherited currentLocation, so the distance test works on one value
        // while the property is replaced.
        val currentLocation = currentLocation
        if (tripStatus == 3 || tripStatus == 2 || tripStatus == 1 || tripStatus == 99) {
            // With no previous centre the fetch always happens; the last argument is true only
            // during a trip, in states 1 and 99.
            if (currentLocation == null || NavigationHelper.distanceBetween(currentLocation, visualCenter) >= 200) {
                this.currentLocation = visualCenter
                if (tripStatus != 1 && tripStatus != 99)
                    fetchBikes(visualCenter.longitude, visualCenter.latitude, false, false)
                else
                    fetchBikes(visualCenter.longitude, visualCenter.latitude, false, true)
            }
        }

        // Only during a trip does the map centre show or hide the fine warning beside the pin.
        if (tripStatus == 1 || tripStatus == 99) {
            if (gwMap.getZoneStatus(visualCenter) == ScooterMapView.ZoneStatus.OUT) {
                cvPin.visibility = View.VISIBLE
                // The radius of cvPin tells whether the card is expanded or collapsed, so the
                // matching configured header is used, or the stock fine title when none is
                // configured; any other radius leaves the title as it was.
                var cs: String?
                if (cvPin.getRadius() == resources.getDimensionPixelSize(R.dimen.main_pin_tip_expanded_radius).toFloat()) {
                    val textConfigs = ContentConfigManager.getInstance().getConfig()
                    cs = textConfigs?.getOnTripFineExpandedHeader()
                    if (cs == null)
                        cs = resources.getString(R.string.main_ontrip_fine_title)
                    tvPinTipTitle.text = cs
                } else if (cvPin.getRadius() == resources.getDimensionPixelSize(R.dimen.main_pin_tip_collapsed_radius).toFloat()) {
                    val textConfigs = ContentConfigManager.getInstance().getConfig()
                    cs = textConfigs?.getOnTripFineCollapsedHeader()
                    if (cs == null)
                        cs = resources.getString(R.string.main_ontrip_fine_title)
                    tvPinTipTitle.text = cs
                }
            } else {
                cvPin.visibility = View.GONE
            }
        }
    }

    /**
     * Paired with the registrations in onStart; while stopped, states are not applied and onStart
     * catches up.
     */
    override fun onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUserInfoReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUseStateReceiver)
        super.onStop()
    }

    /**
     * Only non-empty extras overwrite the pending values, so an intent without them keeps an
     * earlier request alive.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent != null) {
            var extra = intent.getStringExtra("screenType")
            if (!TextUtils.isEmpty(extra)) {
                pendingScreenType = extra
            }
            extra = intent.getStringExtra("url")
            if (!TextUtils.isEmpty(extra)) {
                pendingUrl = extra
            }
        }

    }

    /**
     * Inflates the overlay on first use and adds it centred over the content; later calls only
     * show it and change its text.
     */
    fun showUnlocking(text: String) {
        if (unlockingView == null) {
            if (unlockingView == null) {
                unlockingView = LayoutInflater.from(this).inflate(R.layout.layout_loading, null)
                unlockingText = unlockingView?.findViewById<TextView>(R.id.tv_text)
                val vp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                vp.gravity = Gravity.CENTER
                addContentView(unlockingView, vp)
            }
        }

        unlockingView?.visibility = View.VISIBLE
        unlockingText?.text = text
    }

    fun hideUnlocking() {
        if (unlockingView != null) {
            unlockingView!!.visibility = View.GONE
        }
    }

    /**
     * Works like showUnlocking but with its own view, so locking and unlocking overlays can be
     * shown and hidden separately.
     */
    fun showProgress(text: String) {
        if (progressView == null) {
            if (progressView == null) {
                progressView = LayoutInflater.from(this).inflate(R.layout.layout_loading, null)
                progressText = progressView?.findViewById<TextView>(R.id.tv_text)
                val vp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                vp.gravity = Gravity.CENTER
                addContentView(progressView, vp)
            }
        }

        progressView?.visibility = View.VISIBLE
        progressText?.text = text
    }

    fun hideProgress() {
        if (progressView != null) {
            progressView!!.visibility = View.GONE
        }
    }

    /**
     * A logout reported by settings clears the stored user, opens the new-feature screen and
     * closes this one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, bundle: Intent?) {
        super.onActivityResult(requestCode, resultCode, bundle)
        Logger.log("main onActivityResult requestCode = $requestCode resultCode = $resultCode")
        // Only the settings request code with RESULT_LOGGED_OUT acts here; other results are only
        // logged.
        if (requestCode == settingsRequestCode && resultCode == GCSettingActivity.RESULT_LOGGED_OUT) {
            UserInfoManager.getInstance().clearUserInfo()
            GCNewFeatureActivity.startNewFeature(this)
            finish()
        }

    }

    /**
     * Each broadcast carries no data used here; it just triggers a re-apply from
     * OrderStateReceiver's static state.
     */
    private inner class UseStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            applyTripState(OrderStateReceiver.state, OrderStateReceiver.order, OrderStateReceiver.bike)
        }
    }

    /**
     * A token_timeout flag ends the session in the same way as logging out from settings;
     * otherwise the feed and drawer user info are refreshed.
     */
    private inner class UserInfoReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The flag defaults to false, so a broadcast without it only refreshes.
            if (intent.getBooleanExtra("token_timeout", false)) {
                GCNewFeatureActivity.startNewFeature(this@GCMainActivity)
                finish()
            } else {
                setupFeedCards()
                userCenterFragment.refreshUserInfo()
            }
        }
    }

    /**
     * Static state shared by every instance, which lets requests made before the screen exists, or
     * across its recreation, still be acted on.
     */
    companion object {
        /**
         * Screen type and url parked by handleIntent until applyTripState can open them.
         */
        private var pendingScreenType: String? = null
        private var pendingUrl: String? = null
        private var pendingOrderId: String? = null
        /**
         * Type of the tip last shown, compared in updateOnTripView to decide if a new tip may
         * replace a visible one.
         */
        private var lastTipType = 0

        /**
         * Stores an order id that onStart turns into one state request and then clears.
         */
        fun setPendingOrderId(id: String?) {
            pendingOrderId = id
        }

        /**
         * Starts the screen with no pending request.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, GCMainActivity::class.java))
        }

        /**
         * Extras are added only when non-null; on arrival handleIntent also ignores empty strings,
         * so an empty url doesn't replace an earlier one.
         */
        fun launchWithScreen(context: Context, screenType: String?, url: String?) {
            val intent = Intent(context, GCMainActivity::class.java)
            if (screenType != null) {
                intent.putExtra("screenType", screenType)
            }
            if (url != null) {
                intent.putExtra("url", url)
            }
            context.startActivity(intent)
        }
    }
}
