/*
 * Base activity for the main map screen: it sets up the views, a pull-up feed drawer and two small
 * animations, then reacts to taps, map callbacks and network results. The drawer is a spacer view
 * whose height is set by the RecyclerView touch listener, by showFeedCard and by
 * animateFeedCardOut. The backdrop, the request panel and the bottom guideline are all derived
 * from that same height ratio. fetchBikes sends a nearby-parks request and passes the parks to
 * updateParkMarkers, which diffs them against parkBeans so only changed markers are redrawn;
 * onAnnotationSelected then reads parkBeans to fill the detail panel. onClick routes by view id
 * using OrderStateReceiver's state and the cached user info, and the dialogs it opens report back
 * through onActivityResult by request code, while the offer broadcast, the pendingSetup flag and
 * two stored tip flags carry state between these paths.
 */
package com.solrazo.cycle.android.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Guideline
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.solrazo.cycle.android.GCApplication
import com.solrazo.cycle.android.ConnectivityAlert
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.WheelsAnalytics.ScreenState
import com.solrazo.cycle.android.WheelsAnalytics.ScribeEvent
import com.solrazo.cycle.android.bean.GCFeedCardActivityBean
import com.solrazo.cycle.android.bean.GCNearbyListBean
import com.solrazo.cycle.android.bean.GCOfferBean
import com.solrazo.cycle.android.bean.GCParkBean
import com.solrazo.cycle.android.bean.GCStaticCardBean
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean
import com.solrazo.cycle.android.libcommon.bean.GCViewModelBean
import com.solrazo.cycle.android.libcommon.config.ConfigManager
import com.solrazo.cycle.android.libcommon.content.ContentConfigManager
import com.solrazo.cycle.android.libcommon.user.UserInfoManager
import com.solrazo.cycle.android.libcommon.user.UserByTokenRequest
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.libcommon.utils.DensityUtils
import com.solrazo.cycle.android.libcommon.utils.FontManager
import com.solrazo.cycle.android.libcommon.utils.Preferences
import com.solrazo.cycle.android.libcommon.utils.SpanTextParser
import com.solrazo.cycle.android.libcommon.utils.ToastUtils
import com.solrazo.cycle.android.location.NavigationHelper
import com.solrazo.cycle.android.location.NavigationHelper.LatLng as LatLng2
import com.solrazo.cycle.android.location.ScooterMapView
import com.solrazo.cycle.android.modules.listener.ItemClickListener
import com.solrazo.cycle.android.modules.feedback.GCHelpCentreActivity
import com.solrazo.cycle.android.modules.main.OrderStateReceiver
import com.solrazo.cycle.android.modules.main.feed.FeedCardAdapter
import com.solrazo.cycle.android.modules.other.GCHowToUseActivity
import com.solrazo.cycle.android.modules.other.GCWebpageActivity
import com.solrazo.cycle.android.modules.promo.activity.GCOfferDetailActivity
import com.solrazo.cycle.android.modules.promo.activity.GCPromoCodeActivity
import com.solrazo.cycle.android.modules.search.GCParkingDetailActivity
import com.solrazo.cycle.android.modules.search.GCParkingSearchActivity
import com.solrazo.cycle.android.modules.unlock.activity.GCUnlockActivity
import com.solrazo.cycle.android.modules.usercenter.grabpay.ChoosePlanActivity
import com.solrazo.cycle.android.modules.usercenter.grabpay.GCSetUpPaymentMethodActivity
import com.solrazo.cycle.android.modules.usercenter.myrides.activity.GCEndTripActivity
import com.solrazo.cycle.android.request.NearbyBikesRequest
import com.solrazo.cycle.android.widget.SpaceItemDecoration
import com.solrazo.wheels.R
import com.leanplum.Leanplum
import java.util.ArrayList
import java.util.HashMap

/**
 * Abstract base for the main map screen. Subclasses supply layoutResId, and that layout must hold
 * every id looked up in onCreate. The activity is the click listener for most controls and the
 * map's listener, so it receives onCameraIdle and onAnnotationSelected from gwMap.
 */
abstract class MainActivity : LocationActivity(), View.OnClickListener, ScooterMapView.MapListener {

    /**
     * Inflated first in onCreate; every findViewById call there expects its ids to exist in this
     * layout.
     */
    protected abstract val layoutResId: Int

    /**
     * Created and initialized in onCreate. The lifecycle overrides forward start, resume, pause,
     * stop, destroy, saved state and low memory to it.
     */
    lateinit var gwMap: ScooterMapView

    /* 主界面控件 */
    lateinit var rlTitle: RelativeLayout
    lateinit var ivTitleLeftNav: ImageView
    lateinit var ivTitleBack: ImageView
    lateinit var tvTitle: TextView
    lateinit var ivTitleClose: ImageView
    lateinit var tvSubtitle: TextView
    lateinit var rlUserEducation: RelativeLayout
    lateinit var tvUserEducation: TextView
    lateinit var rlNearbyDetail: RelativeLayout
    lateinit var llNavigation: LinearLayout
    lateinit var tvNavigation: TextView
    lateinit var tvNearbyDetailAddress: TextView
    lateinit var tvNearbyDetailDes: TextView
    lateinit var tvNearbyDetailView: TextView
    lateinit var ivNearbyDetailClose: ImageView
    lateinit var ivNearbyDetailImage: ImageView
    lateinit var ivPin: ImageView
    lateinit var cvPin: CardView
    lateinit var tvPinTipTitle: TextView
    lateinit var ivPinTipArrow: ImageView
    lateinit var tvPinTipContent: TextView
    /**
     * Its end offset moves with the drawer, from main_card_end_with_feed (drawer closed) up to
     * that value plus main_card (drawer fully open).
     */
    lateinit var guidelineBottom: Guideline
    lateinit var flBottom: FrameLayout
    /**
     * Request panel. Its alpha fades as the drawer opens, and it is set to GONE while the payment
     * onboarding panel shows.
     */
    lateinit var clRequest: ConstraintLayout
    lateinit var llUnlock: LinearLayout
    lateinit var tvUnlock: TextView
    lateinit var llSearch: LinearLayout
    lateinit var tvSearch: TextView
    lateinit var llPromo: LinearLayout
    lateinit var ivPromo: ImageView
    lateinit var tvPromo: TextView
    lateinit var vPromo: View
    lateinit var llHelp: LinearLayout
    lateinit var tvHelp: TextView
    lateinit var clRiding: ConstraintLayout
    lateinit var tvReturn: TextView
    lateinit var vRidingBatteryUsed: View
    lateinit var vRidingBatteryUnused: View
    lateinit var ivRidingBatteryBike: ImageView
    lateinit var tvRidingId: TextView
    lateinit var tvRidingBatteryLevel: TextView
    lateinit var tvRidingEstimate: TextView
    lateinit var tvRidingRemaining: TextView
    lateinit var tvTime: TextView
    lateinit var tvTimeText: TextView
    lateinit var tvBalance: TextView
    lateinit var tvBalanceText: TextView
    lateinit var ivBalanceTip: ImageView
    lateinit var clOnboarding: ConstraintLayout
    lateinit var tvOnboardingTitle: TextView
    lateinit var ivHelpOnboarding: ImageView
    lateinit var tvOnboardingContent: TextView
    lateinit var tvOnboardingSetup: TextView
    lateinit var llUnpay: LinearLayout
    lateinit var tvUnpayTip: TextView
    lateinit var tvUnpayNext: TextView
    lateinit var tvParkingTip: TextView
    lateinit var ivLocation: ImageView
    lateinit var pbRefresh: ProgressBar
    lateinit var llTip: LinearLayout
    lateinit var tvTip: TextView
    lateinit var tvGotIt: TextView
    lateinit var llAction: LinearLayout
    lateinit var ivScan: ImageView
    lateinit var tvAction: TextView
    lateinit var llFeed: LinearLayout
    /**
     * Spacer above the card list inside llFeed. Its height is the drawer position: 0 when open,
     * and llFeed height minus main_card_self when closed.
     */
    lateinit var vFeedSpace: View
    lateinit var rvFeedCard: RecyclerView

    /**
     * Created in setupFeedCards over feedCards. It is nullable, so callers use ?., and only this
     * class assigns it.
     */
    var feedAdapter: FeedCardAdapter? = null
        private set
    /**
     * List of cards shown by the feed. loadFeedCards refills it, and item-click positions index
     * into it.
     */
    private val feedCards = ArrayList<GCFeedCardActivityBean>()
    /**
     * Used by the touch logic and by animateFeedCardOut to find which item is at the top of the
     * list.
     */
    lateinit var layoutManager: LinearLayoutManager

    lateinit var flTip: FrameLayout
    lateinit var ivTipImage: ImageView
    lateinit var tvTipTitle: TextView
    lateinit var tvTipContent: TextView
    lateinit var tvTipTop: TextView
    lateinit var tvTipBottom: TextView

    /**
     * Fade and shake animations are loaded once in onCreate and shared by many views. mainThriller
     * is started on the unpaid bar.
     */
    lateinit var mainFadeIn: Animation
    lateinit var mainFadeOut: Animation
    lateinit var mainThriller: Animation
    /**
     * When run, it moves the bottom guideline from main_card_end_init to main_card_end_with_feed
     * and shrinks the feed spacer in step.
     */
    lateinit var mainFeedIn: ValueAnimator
    /**
     * These grow and shrink the no-parking pin tip card. Both run for 300 ms, and only the cvPin
     * click listener starts them.
     */
    lateinit var expandAnimator: ValueAnimator
    lateinit var collapseAnimator: ValueAnimator

    /**
     * Raw Y and time of the last ACTION_DOWN. MOVE and UP compare against them to tell a drag from
     * a tap.
     */
    private var touchStartY: Float = 0f
    private var touchStartTime: Long = 0
    /**
     * Pixels the list was scrolled at the last ACTION_UP. While the drawer is open, a downward
     * drag must go past this amount before the drawer starts to close.
     */
    private var feedDragOffset: Float = 0f
    // true while the feed drawer is fully open (the spacer above it has no height)
    private var feedOpen: Boolean = false

    /* 网络检测 */
    private var networkAlert: ConnectivityAlert? = null

    // set when the user leaves for payment setup; user info is reloaded on the next start
    private var pendingSetup: Boolean = false

    var currentLocation: LatLng2? = null

    var isInitialFetch: Boolean = true

    var lastUpdateTime: Long = 0

    var isRefreshEnabled: Boolean = true

    /**
     * Id returned by the last ApiRequest.send in fetchBikes. It is passed to
     * ApiRequest.cancelRequest before each new nearby request.
     */
    private var requestId = ""

    /**
     * Parks currently drawn as map annotations, keyed by park id. updateParkMarkers keeps this map
     * in step with gwMap, and fetchBikes and onAnnotationSelected read it.
     */
    val parkBeans = HashMap<String, GCParkBean>()
    /**
     * Image models keyed by icon URL. Each is created the first time its URL is needed and reused
     * afterwards; no code here removes entries.
     */
    private val viewModels = HashMap<String, GCViewModelBean>()

    /* offer */
    var offer: GCOfferBean? = null
    /**
     * Set by OfferDetailReceiver. It is null before any broadcast and 0 when a broadcast carried
     * no redemption id.
     */
    var redemptionId: Long? = null

    /**
     * Registered with the application-wide LocalBroadcastManager in onCreate and unregistered in
     * onDestroy.
     */
    private var offerReceiver: OfferDetailReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any findViewById call below, since they all look up ids in this layout.
        setContentView(layoutResId)
        offerReceiver = OfferDetailReceiver()
        // Listens for offer-detail broadcasts for the whole life of the activity. The stored offer
        // drives the promo button and the unlock launch.
        LocalBroadcastManager.getInstance(GCApplication.getInstance()).registerReceiver(offerReceiver!!,
                IntentFilter("com.pridatro.wheels.offerDetail"))

        gwMap = ScooterMapView(this)
        // The map is placed into fl_map_container with the saved state, and this activity is
        // passed as its listener.
        gwMap.initialize(savedInstanceState, findViewById(R.id.fl_map_container), this)

        rlTitle = findViewById(R.id.rl_title)
        ivTitleLeftNav = findViewById(R.id.iv_title_left_nav)
        ivTitleBack = findViewById(R.id.iv_title_back)
        ivTitleBack.setOnClickListener(this)
        tvTitle = findViewById(R.id.tv_title)
        tvTitle.setTypeface(FontManager.sanomatMedium)
        ivTitleClose = findViewById(R.id.iv_title_close)
        ivTitleClose.setOnClickListener(this)
        tvSubtitle = findViewById(R.id.tv_subtitle)
        tvSubtitle.setTypeface(FontManager.sanomatRegular)

        rlUserEducation = findViewById(R.id.rl_user_education)
        rlUserEducation.setOnClickListener(this)
        tvUserEducation = findViewById(R.id.tv_user_education)
        tvUserEducation.setTypeface(FontManager.sanomatMedium)

        rlNearbyDetail = findViewById(R.id.rl_nearby_detail)
        llNavigation = findViewById(R.id.ll_navigation)
        tvNavigation = findViewById(R.id.tv_navigation)
        tvNavigation.setTypeface(FontManager.sanomatMedium)
        tvNearbyDetailAddress = findViewById(R.id.tv_nearby_detail_address)
        tvNearbyDetailAddress.setTypeface(FontManager.sanomatRegular)
        tvNearbyDetailDes = findViewById(R.id.tv_nearby_detail_des)
        tvNearbyDetailDes.setTypeface(FontManager.sanomatRegular)
        tvNearbyDetailView = findViewById(R.id.tv_nearby_detail_view)
        tvNearbyDetailView.setTypeface(FontManager.sanomatMedium)
        ivNearbyDetailClose = findViewById(R.id.iv_nearby_detail_close)
        ivNearbyDetailClose.setOnClickListener(this)
        ivNearbyDetailImage = findViewById(R.id.iv_nearby_detail_image)
        ivPin = findViewById(R.id.iv_pin)
        cvPin = findViewById(R.id.cv_pin)
        tvPinTipTitle = findViewById(R.id.tv_pin_tip_title)
        tvPinTipTitle.setTypeface(FontManager.sanomatMedium)
        // The header comes from the content config when one is present, otherwise from a built-in
        // default. The animators below switch it between the collapsed and expanded headers.
        tvPinTipTitle.text = ContentConfigManager.getInstance().config?.onTripFineCollapsedHeader ?: "No parking spots here"
        ivPinTipArrow = findViewById(R.id.iv_pin_tip_arrow)
        tvPinTipContent = findViewById(R.id.tv_pin_tip_content)
        tvPinTipContent.setTypeface(FontManager.sanomatRegular)
        tvPinTipContent.text = SpanTextParser.toStyledText(ContentConfigManager.getInstance().config?.onTripFineBody
                ?: "<xml>Parking here can lead to a fee\nof up to  <attr bold=\"0\" color=\"#ee6352\" font=\"1.0\">S\$10</attr></xml>", 14)
        // Corner radius animates between the collapsed and expanded radius dimensions. Each frame
        // also sets height and width linearly from animatedFraction. For example, a collapsed
        // height of 40 px and an expanded height of 120 px give 80 px at fraction 0.5.
        expandAnimator = ValueAnimator.ofInt(this.resources.getDimensionPixelSize(R.dimen.main_pin_tip_collapsed_radius), this.resources.getDimensionPixelSize(R.dimen.main_pin_tip_expanded_radius))
        expandAnimator.setDuration(300)
        expandAnimator.interpolator = AccelerateDecelerateInterpolator()
        expandAnimator.addUpdateListener { animation ->
            cvPin.setRadius((animation.animatedValue as Int).toFloat())
            val layoutParams = cvPin.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_pin_tip_collapsed_height) + (animation.animatedFraction * (this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_pin_tip_expanded_height) - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_pin_tip_collapsed_height))).toInt()
            layoutParams.width = this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_pin_tip_collapsed_width) + (animation.animatedFraction * (this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_pin_tip_expanded_width) - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_pin_tip_collapsed_width))).toInt()
            cvPin.setLayoutParams(layoutParams)
            // Arrow, header and content scale are set again on every frame. The content scales
            // from 0 to 1 as the card grows.
            ivPinTipArrow.setImageResource(R.drawable.main_pin_tip_arrow_down)
            tvPinTipTitle.text = ContentConfigManager.getInstance().config?.onTripFineExpandedHeader ?: "No parking spots here"
            tvPinTipContent.scaleX = animation.animatedFraction
            tvPinTipContent.scaleY = animation.animatedFraction
        }
        collapseAnimator = ValueAnimator.ofInt(this.resources.getDimensionPixelSize(R.dimen.main_pin_tip_expanded_radius), this.resources.getDimensionPixelSize(R.dimen.main_pin_tip_collapsed_radius))
        collapseAnimator.setDuration(300)
        collapseAnimator.interpolator = AccelerateDecelerateInterpolator()
        collapseAnimator.addUpdateListener { animation ->
            cvPin.setRadius((animation.animatedValue as Int).toFloat())
            val layoutParams = cvPin.layoutParams as ConstraintLayout.LayoutParams
            // Mirror of the expand formula. Subtracting fraction times the size gap moves from
            // expanded back to collapsed, while the content scale goes from 1 to 0.
            layoutParams.height = this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_pin_tip_expanded_height) - (animation.animatedFraction * (this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_pin_tip_expanded_height) - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_pin_tip_collapsed_height))).toInt()
            layoutParams.width = this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_pin_tip_expanded_width) - (animation.animatedFraction * (this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_pin_tip_expanded_width) - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_pin_tip_collapsed_width))).toInt()
            cvPin.setLayoutParams(layoutParams)
            ivPinTipArrow.setImageResource(R.drawable.main_pin_tip_arrow_up)
            tvPinTipTitle.text = ContentConfigManager.getInstance().config?.onTripFineCollapsedHeader ?: "No parking spots here"
            tvPinTipContent.scaleX = 1 - animation.animatedFraction
            tvPinTipContent.scaleY = 1 - animation.animatedFraction
        }
        // A tap only acts when the card's measured height exactly equals the collapsed or expanded
        // dimension. A tap during either 300 ms animation, or at any other height, is ignored.
        cvPin.setOnClickListener {
            if (cvPin.measuredHeight == this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_pin_tip_expanded_height)) {
                collapseAnimator.start()
                WheelsAnalytics.trackEventWithState(ScribeEvent.NO_PARKING_ZONE_COLLAPSE, ScreenState.ON_TRIP)
            } else if (cvPin.measuredHeight == this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_pin_tip_collapsed_height)) {
                expandAnimator.start()
                WheelsAnalytics.trackEventWithState(ScribeEvent.NO_PARKING_ZONE_EXPAND, ScreenState.ON_TRIP)
            }
        }

        guidelineBottom = findViewById(R.id.guideline_bottom)
        flBottom = findViewById(R.id.fl_bottom)

        clRequest = findViewById(R.id.cl_request)
        llUnlock = findViewById(R.id.ll_unlock)
        llUnlock.setOnClickListener(this)
        tvUnlock = findViewById(R.id.tv_unlock)
        tvUnlock.setTypeface(FontManager.sanomatMedium)
        llSearch = findViewById(R.id.ll_search)
        llSearch.setOnClickListener(this)
        tvSearch = findViewById(R.id.tv_search)
        tvSearch.setTypeface(FontManager.sanomatRegular)
        llPromo = findViewById(R.id.ll_promo)
        llPromo.setOnClickListener(this)
        ivPromo = findViewById(R.id.iv_promo)
        tvPromo = findViewById(R.id.tv_promo)
        tvPromo.setTypeface(FontManager.sanomatRegular)
        vPromo = findViewById(R.id.v_promo)
        val configManager = ConfigManager.getInstance()
        // The promo entry and its divider show only when ConfigManager.retryCount is exactly 1;
        // any other value hides both.
        if (configManager.retryCount == 1L) {
            llPromo.visibility = View.VISIBLE
            vPromo.visibility = View.VISIBLE
        } else {
            llPromo.visibility = View.GONE
            vPromo.visibility = View.GONE
        }
        llHelp = findViewById(R.id.ll_help)
        llHelp.setOnClickListener(this)
        tvHelp = findViewById(R.id.tv_help)
        tvHelp.setTypeface(FontManager.sanomatRegular)

        clRiding = findViewById(R.id.cl_riding)
        tvReturn = findViewById(R.id.tv_return)
        tvReturn.setTypeface(FontManager.sanomatMedium)
        tvReturn.setOnClickListener(this)
        vRidingBatteryUsed = findViewById(R.id.v_riding_battery_used)
        vRidingBatteryUnused = findViewById(R.id.v_riding_battery_unused)
        ivRidingBatteryBike = findViewById(R.id.iv_riding_battery_bike)
        tvRidingId = findViewById(R.id.tv_riding_id)
        tvRidingId.setTypeface(FontManager.dinMedium)
        tvRidingBatteryLevel = findViewById(R.id.tv_riding_battery_level)
        tvRidingBatteryLevel.setTypeface(FontManager.dinBold)
        tvRidingEstimate = findViewById(R.id.tv_riding_estimate)
        tvRidingEstimate.setTypeface(FontManager.dinBold)
        tvRidingRemaining = findViewById(R.id.tv_riding_remaining)
        tvRidingRemaining.setTypeface(FontManager.sanomatRegular)

        tvTime = findViewById(R.id.tv_time)
        tvTime.setTypeface(FontManager.dinBold)
        tvTimeText = findViewById(R.id.tv_time_text)
        tvTimeText.setTypeface(FontManager.sanomatRegular)
        tvBalance = findViewById(R.id.tv_balance)
        tvBalance.setTypeface(FontManager.dinBold)
        tvBalanceText = findViewById(R.id.tv_balance_text)
        tvBalanceText.setTypeface(FontManager.sanomatRegular)
        ivBalanceTip = findViewById(R.id.iv_balance_tip)

        clOnboarding = findViewById(R.id.cl_onboarding)
        tvOnboardingTitle = findViewById(R.id.tv_onboarding_title)
        tvOnboardingTitle.setTypeface(FontManager.sanomatMedium)
        ivHelpOnboarding = findViewById(R.id.iv_help_onboarding)
        ivHelpOnboarding.setOnClickListener(this)
        tvOnboardingContent = findViewById(R.id.tv_onboarding_content)
        tvOnboardingContent.setTypeface(FontManager.sanomatRegular)
        tvOnboardingSetup = findViewById(R.id.tv_onboarding_setup)
        tvOnboardingSetup.setTypeface(FontManager.sanomatRegular)
        tvOnboardingSetup.setOnClickListener(this)

        llUnpay = findViewById(R.id.ll_unpay)
        tvUnpayTip = findViewById(R.id.tv_unpay_tip)
        tvUnpayTip.setTypeface(FontManager.sanomatMedium)
        tvUnpayNext = findViewById(R.id.tv_unpay_next)
        tvUnpayNext.setTypeface(FontManager.sanomatMedium)
        tvUnpayNext.setOnClickListener(this)

        tvParkingTip = findViewById(R.id.tv_parking_tip)
        tvParkingTip.setTypeface(FontManager.sanomatRegular)
        // Tapping the tip hides it and stores tv_parking_tip. Several click handlers and
        // onCameraIdle write the same flag.
        tvParkingTip.setOnClickListener {
            tvParkingTip.visibility = View.GONE
            Preferences.putBoolean(this@MainActivity, "tv_parking_tip", true)
        }

        ivLocation = findViewById(R.id.iv_location)
        ivLocation.setOnClickListener(this)
        pbRefresh = findViewById(R.id.pb_refresh)
        llTip = findViewById(R.id.ll_tip)
        tvTip = findViewById(R.id.tv_tip)
        tvTip.setTypeface(FontManager.sanomatMedium)
        tvGotIt = findViewById(R.id.tv_got_it)
        tvGotIt.setTypeface(FontManager.sanomatMedium)
        tvGotIt.setOnClickListener(this)

        // First-run tip. It shows on every create until the tv_got_it handler stores ll_tip as
        // true.
        if (!Preferences.getBoolean(this, "ll_tip", false)) {
            llTip.visibility = View.VISIBLE
        }

        llAction = findViewById(R.id.ll_action)
        ivScan = findViewById(R.id.iv_scan)
        tvAction = findViewById(R.id.tv_action)
        tvAction.setTypeface(FontManager.sanomatMedium)

        llFeed = findViewById(R.id.ll_feed)
        vFeedSpace = findViewById(R.id.v_feed_space)
        rvFeedCard = findViewById(R.id.rv_feed_card)
        flTip = findViewById(R.id.fl_tip)
        ivTipImage = findViewById(R.id.iv_tip_image)
        tvTipTitle = findViewById(R.id.tv_tip_title)
        tvTipTitle.setTypeface(FontManager.sanomatMedium)
        tvTipContent = findViewById(R.id.tv_tip_content)
        tvTipContent.setTypeface(FontManager.sanomatRegular)
        tvTipTop = findViewById(R.id.tv_tip_top)
        tvTipTop.setTypeface(FontManager.sanomatMedium)
        tvTipBottom = findViewById(R.id.tv_tip_bottom)
        tvTipBottom.setTypeface(FontManager.sanomatMedium)

        mainFadeIn = AnimationUtils.loadAnimation(this, R.anim.main_fade_in)
        mainFadeOut = AnimationUtils.loadAnimation(this, R.anim.main_fade_out)
        mainThriller = AnimationUtils.loadAnimation(this, R.anim.main_thriller)

        // Overshoot lets animatedFraction go briefly past 1, so the spacer dips below its final
        // size before settling. For example, with llFeed 1200 px and main_card_self 200 px, the
        // spacer ends at 1000 px but reaches 980 px at fraction 1.1.
        mainFeedIn = ValueAnimator.ofInt(this.resources.getDimensionPixelSize(R.dimen.main_card_end_init), this.resources.getDimensionPixelSize(R.dimen.main_card_end_with_feed))
        mainFeedIn.duration = 500
        mainFeedIn.interpolator = OvershootInterpolator()
        mainFeedIn.addUpdateListener { animation ->
            guidelineBottom.setGuidelineEnd(animation.animatedValue as Int)
            val layoutParams = vFeedSpace.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = llFeed.measuredHeight - (this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_self) * animation.animatedFraction).toInt()
            vFeedSpace.layoutParams = layoutParams
        }

        // Needs rvFeedCard, vFeedSpace and llFeed, so it must come after their lookups.
        setupFeedCards()

        val view_net_alert = findViewById<View>(R.id.view_net_alert) as ViewGroup
        val tv_no_connection = view_net_alert.findViewById<TextView>(R.id.tv_no_connection)
        tv_no_connection.setTypeface(FontManager.sanomatMedium)
        val tv_check_connection = view_net_alert.findViewById<TextView>(R.id.tv_check_connection)
        tv_check_connection.setTypeface(FontManager.sanomatRegular)
        // Built on the included view_net_alert layout and registered against the title bar.
        // onDestroy unregisters it.
        networkAlert = ConnectivityAlert(this, view_net_alert, false)
        networkAlert?.register(rlTitle)
    }

    /**
     * Reads the application's static cards into the feed's list, the one the adapter shows; the
     * cards may arrive after the screen opened.
     */
    fun loadFeedCards() {
        // Copies the application's list into a local list. A null list leaves it empty, so the
        // feed ends up with no cards.
        val staticCards = ArrayList<GCStaticCardBean>()
        (GCApplication.getInstance() as GCApplication).staticCards?.let {
            staticCards.addAll(it)
        }

        // Clearing first means a repeated call replaces the cards instead of appending. The
        // adapter is not notified here.
        feedCards.clear()
        for (staticCard in staticCards) {
            feedCards.add(GCFeedCardActivityBean(staticCard.header
                    , staticCard.subText
                    , staticCard.image
                    , staticCard.cta
                    , staticCard.ctaLink))
        }
    }

    /**
     * Lint's performClick warning for the touch listener below is suppressed. setupFeedCards
     * attaches the adapter and installs the touch listener that moves the drawer.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupFeedCards() {
        layoutManager = LinearLayoutManager(this)
        rvFeedCard.layoutManager = layoutManager

        loadFeedCards()
        feedAdapter = FeedCardAdapter(this, feedCards)
        // iv_jump always opens the plan screen. join_now opens the card's ctaLink in the web page
        // activity.
        feedAdapter?.setListener(object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                when (view.id) {
                    R.id.iv_jump -> {
                        WheelsAnalytics.trackEventWithState(ScribeEvent.RIDE_PLAN_CARD_CLICKED, ScreenState.FEED_CARD_DRAWER)
                        ChoosePlanActivity.start(this@MainActivity)
                    }

                    R.id.join_now -> {
                        WheelsAnalytics.trackEventWithState(ScribeEvent.CARD_CLICKED, ScreenState.FEED_CARD_DRAWER)
                        // The position indexes feedCards, the same list given to the adapter. A
                        // card without a link opens nothing.
                        val ctaLink = feedCards[position].ctaLink
                        if (ctaLink != null) {
                            GCWebpageActivity.openUrl(this@MainActivity, ctaLink)
                        }
                    }
                }
            }
        })
        rvFeedCard.addItemDecoration(SpaceItemDecoration(15))
        rvFeedCard.adapter = feedAdapter
        // Model for the drawer: range is llFeed height minus main_card_self. A spacer height of 0
        // is open and range is closed. Moves set the spacer directly and derive the backdrop
        // alpha, the clRequest alpha and the guideline from spacer/range. Returning true consumes
        // the move so the list does not scroll at the same time.
        rvFeedCard.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // DOWN only records the start point. Returning false lets the RecyclerView
                        // see the gesture too. feedOpen is read again from the spacer here, so a
                        // height left by an animation counts at the next touch.
                        touchStartY = event.rawY
                        touchStartTime = System.currentTimeMillis()
                        feedOpen = vFeedSpace.measuredHeight == 0
                        return false
                    }

                    // Open drawer: d = rawY − startY − feedDragOffset must lie in [0, range]. The
                    // spacer becomes d, backdrop alpha 255·(1 − d/range), clRequest alpha d/range,
                    // and guideline end main_card_end_with_feed + main_card·(1 − d/range). For
                    // example, range 1000, offset 0 and a 250 px drag give spacer 250, backdrop
                    // 191 and request alpha 0.25.
                    MotionEvent.ACTION_MOVE -> if (feedOpen) {
                        if (feedDragOffset < 0) {
                            feedDragOffset = 0f
                        }
                        if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0 && layoutManager.itemCount < 1) {
                            return false
                        }
                        if (event.rawY - touchStartY - feedDragOffset >= 0
                                && event.rawY - touchStartY - feedDragOffset <= llFeed.measuredHeight - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_self)) {
                            val layoutParams = vFeedSpace.layoutParams as LinearLayout.LayoutParams
                            layoutParams.height = (event.rawY - touchStartY - feedDragOffset).toInt()
                            vFeedSpace.layoutParams = layoutParams
                            llFeed.setBackgroundColor(Color.argb((255 * (1 - (event.rawY - touchStartY - feedDragOffset) / (llFeed.measuredHeight - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_self)))).toInt(), 246, 246, 246))
                            clRequest.alpha = (event.rawY - touchStartY - feedDragOffset) / (llFeed.measuredHeight - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_self))
                            guidelineBottom.setGuidelineEnd(this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_end_with_feed) + (this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card) * (1 - (event.rawY - touchStartY - feedDragOffset) / (llFeed.measuredHeight - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_self)))).toInt())
                            return true
                        }
                        return false
                    } else {
                        // Closed drawer: an upward drag u = startY − rawY in [0, range] opens it,
                        // with spacer = range − u. For example, range 1000 and u = 250 give spacer
                        // 750, backdrop alpha 63, clRequest alpha 0.75 and a guideline a quarter
                        // of main_card higher. Outside that range the move goes to the list.
                        if (touchStartY - event.rawY >= 0 && touchStartY - event.rawY <= llFeed.measuredHeight - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_self)) {
                            val layoutParams = vFeedSpace.layoutParams as LinearLayout.LayoutParams
                            layoutParams.height = (llFeed.measuredHeight - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_self) - (touchStartY - event.rawY)).toInt()
                            vFeedSpace.layoutParams = layoutParams
                            llFeed.setBackgroundColor(Color.argb((255 * ((touchStartY - event.rawY) / (llFeed.measuredHeight - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_self)))).toInt(), 246, 246, 246))
                            clRequest.alpha = 1 - (touchStartY - event.rawY) / (llFeed.measuredHeight - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_self))
                            guidelineBottom.setGuidelineEnd(this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_end_with_feed) + (this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card) * ((touchStartY - event.rawY) / (llFeed.measuredHeight - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_self)))).toInt())
                            return true
                        }
                        return false
                    }

                    MotionEvent.ACTION_UP -> {
                        if (!feedOpen) {
                            // Movement under 30 px counts as a tap on the closed drawer. It opens
                            // fully and records for analytics whether packageStatus is 1. With no
                            // user info, hasActivePlan keeps its previous value.
                            if (Math.abs(touchStartY - event.rawY) < 30) {
                                showFeedCard()
                                val userInfoBean = UserInfoManager.getInstance().userInfo
                                if (userInfoBean != null) {
                                    if (userInfoBean.packageStatus == 1) {
                                        WheelsAnalytics.hasActivePlan = true
                                    } else {
                                        WheelsAnalytics.hasActivePlan = false
                                    }
                                }
                            } else {
                                // An upward drag longer than main_card's height snaps the drawer
                                // open; anything shorter snaps it back closed.
                                if (touchStartY - event.rawY > this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card)) {
                                    showFeedCard()
                                } else {
                                    animateFeedCardOut(false)
                                }
                            }
                        } else {
                            // Open drawer: dragging down more than main_card closes it. A touch
                            // under 200 ms counts as a tap; if the user has no active plan and y
                            // within the list is below main_card_height, the plan screen opens.
                            // Slower short drags snap the drawer back open.
                            if (event.rawY - touchStartY > this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card)) {
                                animateFeedCardOut(false)
                            } else {
                                if (System.currentTimeMillis() - touchStartTime < 200) {
                                    val userInfo = UserInfoManager.getInstance().userInfo
                                    if ((userInfo == null || userInfo.packageStatus != 1)
                                            && event.y < this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_height)) {
                                        WheelsAnalytics.trackEventWithState(ScribeEvent.RIDE_PLAN_CARD_CLICKED, ScreenState.FEED_CARD_DRAWER)
                                        ChoosePlanActivity.start(this@MainActivity)
                                    }
                                } else {
                                    showFeedCard()
                                }
                            }
                        }
                        // Saved after every release for the next open-drawer drag;
                        // computeFeedScrollOffset explains how it is estimated.
                        feedDragOffset = computeFeedScrollOffset().toFloat()
                    }
                }
                // UP and any other action fall through to false, so the RecyclerView also receives
                // them.
                return false
            }
        })
    }

    /**
     * Opens the drawer by animating the spacer from its current height to 0 over 500 ms. Each
     * frame sets backdrop, clRequest alpha and guideline from the spacer's measured height, using
     * the same ratios as a drag. It also logs a screen-loaded event, including when a short drag
     * only snaps the drawer back open.
     */
    fun showFeedCard() {
        WheelsAnalytics.trackEventWithState(ScribeEvent.SCREEN_LOADED, ScreenState.FEED_CARD_DRAWER)
        val anim = ValueAnimator.ofInt(vFeedSpace.measuredHeight, 0)
        anim.duration = 500
        anim.addUpdateListener { animation ->
            llFeed.setBackgroundColor(Color.argb((255 * (1 - vFeedSpace.measuredHeight.toFloat() / (llFeed.measuredHeight - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_self)))).toInt(), 246, 246, 246))
            val layoutParams = vFeedSpace.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = animation.animatedValue as Int
            vFeedSpace.layoutParams = layoutParams
            clRequest.alpha = vFeedSpace.measuredHeight.toFloat() / (llFeed.measuredHeight - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_self))
            guidelineBottom.setGuidelineEnd(this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_end_with_feed) + (this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card) * (1 - vFeedSpace.measuredHeight.toFloat() / (llFeed.measuredHeight - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_self)))).toInt())
        }
        anim.start()

        // Visibility checks stop a repeated open from replaying fades. The left nav and user
        // education fade out, the close button fades in, and the title bar takes the drawer's
        // gray.
        if (ivTitleLeftNav.visibility == View.VISIBLE) {
            ivTitleLeftNav.startAnimation(mainFadeOut)
            ivTitleLeftNav.visibility = View.INVISIBLE
        }
        if (rlUserEducation.visibility == View.VISIBLE) {
            rlUserEducation.startAnimation(mainFadeOut)
            rlUserEducation.visibility = View.INVISIBLE
        }
        if (ivTitleClose.visibility != View.VISIBLE) {
            ivTitleClose.startAnimation(mainFadeIn)
            ivTitleClose.visibility = View.VISIBLE
        }
        rlTitle.setBackgroundColor(Color.rgb(246, 246, 246))
    }

    override fun onStart() {
        super.onStart()
        gwMap.onStart()
        // Refreshed on every start, so an offer received while another screen was on top appears
        // on return.
        updatePromoIcon()

        // The flag is cleared before the request, so later starts do not fetch again. The fetched
        // user replaces the cached bean only when it is not equal to it. An error only dismisses
        // the loading overlay.
        if (pendingSetup) {
            pendingSetup = false
            val userByTokenRequest = UserByTokenRequest()
            userByTokenRequest.setListener(object : ResponseListener() {
                override fun onBeanSuccess(bean: GCBaseBean) {
                    hideLoading()
                    if (UserInfoManager.getInstance().userInfo != bean) {
                        UserInfoManager.getInstance().setUserInfo(bean as GCUserInfoBean)
                    }
                }

                override fun onError(errCode: Int, errorMsg: String) {
                    hideLoading()
                }
            })
            showLoading("Loading")
            ApiRequest.send(userByTokenRequest)
        }
    }

    /**
     * Closes the drawer by animating the spacer up to range over 500 ms, with the same per-frame
     * ratios as showFeedCard. Unless force is true, nothing happens while the first visible item
     * is not 0; the close button passes true. The title-bar views then go back to their state when
     * the drawer is closed.
     */
    private fun animateFeedCardOut(force: Boolean) {
        if (layoutManager.findFirstVisibleItemPosition() != 0 && !force) {
            return
        }
        val anim = ValueAnimator.ofInt(vFeedSpace.measuredHeight, llFeed.measuredHeight - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_self))
        anim.duration = 500
        anim.addUpdateListener { animation ->
            llFeed.setBackgroundColor(Color.argb((255 * (1 - vFeedSpace.measuredHeight.toFloat() / (llFeed.measuredHeight - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_self)))).toInt(), 246, 246, 246))
            val layoutParams = vFeedSpace.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = animation.animatedValue as Int
            vFeedSpace.layoutParams = layoutParams
            clRequest.alpha = vFeedSpace.measuredHeight.toFloat() / (llFeed.measuredHeight - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_self))
            guidelineBottom.setGuidelineEnd(this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_end_with_feed) + (this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card) * (1 - vFeedSpace.measuredHeight.toFloat() / (llFeed.measuredHeight - this@MainActivity.resources.getDimensionPixelSize(R.dimen.main_card_self)))).toInt())
        }
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Rebinds all cards once the spacer has reached its closed height.
                feedAdapter?.notifyDataSetChanged()
            }
        })
        anim.start()

        if (ivTitleLeftNav.visibility != View.VISIBLE) {
            ivTitleLeftNav.startAnimation(mainFadeIn)
            ivTitleLeftNav.visibility = View.VISIBLE
        }
        // User education comes back only for users with zero completed trips. With no user info it
        // is left as it is.
        val userInfoBean = UserInfoManager.getInstance().userInfo
        if (userInfoBean != null && userInfoBean.completedTrips == 0) {
            if (rlUserEducation.visibility != View.VISIBLE) {
                rlUserEducation.startAnimation(mainFadeIn)
                rlUserEducation.visibility = View.VISIBLE
            } else {
                rlUserEducation.visibility = View.GONE
            }
        }
        if (ivTitleClose.visibility == View.VISIBLE) {
            ivTitleClose.startAnimation(mainFadeOut)
            ivTitleClose.visibility = View.GONE
            // The close button stays unclickable for mainFadeOut's duration; a posted callback
            // then makes it clickable again.
            ivTitleClose.setClickable(false)
            ivTitleClose.postDelayed({ ivTitleClose.setClickable(true) }, mainFadeOut.duration)
        }
        rlTitle.setBackgroundColor(Color.TRANSPARENT)
        // Puts the list back at the first card, ready for the next open.
        rvFeedCard.scrollToPosition(0)
    }

    /**
     * Estimates the pixels scrolled as the first visible position times that item's height, minus
     * its top. This assumes all items have the same height. For example, item 2 visible, 300 px
     * tall, with its top at −50 gives 2·300 + 50 = 650.
     */
    private fun computeFeedScrollOffset(): Int {
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val view: View = layoutManager.findViewByPosition(firstVisibleItemPosition)!!
        return firstVisibleItemPosition * view.height - view.top
    }

    /**
     * Plain promo icon when there is no offer, and the alternate icon once OfferDetailReceiver has
     * stored one.
     */
    fun updatePromoIcon() {
        if (offer == null) {
            ivPromo.setImageResource(R.drawable.main_promo)
        } else {
            ivPromo.setImageResource(R.drawable.main_promo_right)
        }
    }

    override fun onResume() {
        super.onResume()
        gwMap.onResume()
    }

    /**
     * Two-button dialog with request code 1. When it returns result 2, onActivityResult opens this
     * app's settings page.
     */
    override fun onLocationPermissionDenied() {
        GCCommonDialogActivity.showTwoButtonDialog(this, -1,
                getString(R.string.dialog_permission_location_title),
                getString(R.string.dialog_permission_location_content),
                getString(R.string.permission_dialog_cancel),
                getString(R.string.permission_dialog_setting), true, 1)
    }

    /**
     * Same dialog with request code 2. When it returns result 2, onActivityResult opens the system
     * location settings.
     */
    override fun onLocationSettingsDenied() {
        GCCommonDialogActivity.showTwoButtonDialog(this, -1,
                getString(R.string.dialog_permission_location_title),
                getString(R.string.dialog_permission_location_content),
                getString(R.string.permission_dialog_cancel),
                getString(R.string.permission_dialog_setting), true, 2)
    }

    /**
     * Runs only when locationCheckEnabled is true. It requests one location fix behind a loading
     * overlay. The fix itself is not used here; success dismisses the overlay, and failure also
     * shows a toast.
     */
    override fun onLocationSettingsResolved() {
        if (locationCheckEnabled == true) {
            showLoading("Locating...")
            NavigationHelper.requestLocation(object : NavigationHelper.LocationCallback {
                override fun onLocationReceived(latLng: LatLng2?) {
                    hideLoading()
                }

                override fun onLocationUnavailable() {
                    hideLoading()
                    ToastUtils.showToast("Error, please try again later")
                }
            })
        }
    }

    /**
     * Every view that registered this activity as click listener arrives here, routed by id.
     * Several handlers also hide the parking tip for good, and analytics pick on-trip or request
     * labels by OrderStateReceiver.state or by clRiding visibility.
     */
    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.iv_title_back -> {
                val order = OrderStateReceiver.order
                WheelsAnalytics.trackBackClicked(
                        ScreenState.SEARCH_RESULTS,
                        order?.getId())
                // Logs the back tap against search results, then closes the activity.
                finish()
            }
            R.id.iv_title_close -> {
                WheelsAnalytics.trackEventWithState(ScribeEvent.CLOSE_CLICKED, ScreenState.FEED_CARD_DRAWER)
                // Forced, so the drawer closes even when the list is scrolled away from its first
                // card.
                animateFeedCardOut(true)
            }

            R.id.rl_user_education -> {
                if (OrderStateReceiver.state == 1 || OrderStateReceiver.state == 99) {
                    val order = OrderStateReceiver.order
                    WheelsAnalytics.trackHowToRideClicked(order?.getId())
                } else {
                    WheelsAnalytics.trackEventWithState(ScribeEvent.HOW_TO_RIDE_CLICKED, ScreenState.REQUEST)
                }
                // Passes the banner's top, its measured height, and 1 to the how-to screen.
                GCHowToUseActivity.launch(this, rlUserEducation.top, rlUserEducation.measuredHeight, 1)
            }
            R.id.iv_nearby_detail_close -> {
                if (OrderStateReceiver.state == 1 || OrderStateReceiver.state == 99) {
                    val order = OrderStateReceiver.order
                    WheelsAnalytics.trackParkingPreviewCloseClicked(order?.getId())
                } else {
                    WheelsAnalytics.trackEventWithState(ScribeEvent.PARKING_PREVIEW_CLOSE_CLICKED, ScreenState.REQUEST)
                }
                // Clears the map selection together with hiding the panel, so they stay in step.
                gwMap.deselectAnnotation()
                rlNearbyDetail.visibility = View.GONE
                rlNearbyDetail.startAnimation(mainFadeOut)
            }

            R.id.ll_unlock -> {
                // Content config is fetched again on each scan tap, before any checks.
                ContentConfigManager.getInstance().fetchConfig()
                if (tvParkingTip.visibility == View.VISIBLE) {
                    tvParkingTip.visibility = View.GONE
                    Preferences.putBoolean(this, "tv_parking_tip", true)
                }
                // Scan does nothing beyond the earlier steps in states 2 and -1. In other states,
                // with user info loaded, one of three cases follows; with no user info only the
                // analytics event is sent.
                if (OrderStateReceiver.state != 2 && OrderStateReceiver.state != -1) {
                    WheelsAnalytics.trackEventWithState(ScribeEvent.SCAN_CLICKED, ScreenState.REQUEST)
                    val userInfoBean = UserInfoManager.getInstance().userInfo
                    if (userInfoBean != null) {
                        // Case one: no active plan, payment type 1, and a balance that parses to
                        // exactly 0 (for example "0.00"; "5" falls through). It shows the top-up
                        // onboarding, or the alternate texts when the country code is ID, and
                        // hides the request panel.
                        if (userInfoBean.packageStatus != 1 && userInfoBean.paymentType == 1 && !TextUtils.isEmpty(userInfoBean.balance) && java.lang.Float.parseFloat(userInfoBean.balance) == 0f) {
                            clOnboarding.visibility = View.VISIBLE
                            clOnboarding.startAnimation(mainFadeIn)
                            if ("ID" == NavigationHelper.countryCode) {
                                tvOnboardingTitle.setText(R.string.main_onboarding_title_ovo)
                                tvOnboardingContent.setText(R.string.main_onboarding_content_ovo)
                                tvOnboardingSetup.setText(R.string.main_onboarding_setup_ovo)
                            } else {
                                tvOnboardingTitle.setText(R.string.main_onboarding_title_topup)
                                tvOnboardingContent.setText(R.string.main_onboarding_content_topup)
                                tvOnboardingSetup.setText(R.string.main_onboarding_setup_topup)
                            }
                            clRequest.visibility = View.GONE
                            clRequest.startAnimation(mainFadeOut)
                            WheelsAnalytics.trackEventWithState(ScribeEvent.SETUP_PAYMENT_METHOD_APPEARS, ScreenState.REQUEST)
                        } else if (userInfoBean.packageStatus != 1 && userInfoBean.paymentType == 4 &&
                                (UserInfoManager.getInstance().userInfo?.completedTrips ?: 0) <= 0) {
                            // Case two: no active plan, payment type 4 and no completed trips,
                            // where missing user info counts as 0. It shows the setup onboarding
                            // texts, with the same ID variant.
                            clOnboarding.visibility = View.VISIBLE
                            clOnboarding.startAnimation(mainFadeIn)
                            if ("ID" == NavigationHelper.countryCode) {
                                tvOnboardingTitle.setText(R.string.main_onboarding_title_ovo)
                                tvOnboardingContent.setText(R.string.main_onboarding_content_ovo)
                                tvOnboardingSetup.setText(R.string.main_onboarding_setup_ovo)
                            } else {
                                tvOnboardingTitle.setText(R.string.main_onboarding_title)
                                tvOnboardingContent.setText(R.string.main_onboarding_content)
                                tvOnboardingSetup.setText(R.string.main_onboarding_setup)
                            }
                            clRequest.visibility = View.GONE
                            clRequest.startAnimation(mainFadeOut)
                            WheelsAnalytics.trackEventWithState(ScribeEvent.SETUP_PAYMENT_METHOD_APPEARS, ScreenState.REQUEST)
                        } else {
                            // Case three: an order with fineStatus 2 shakes the unpaid bar instead
                            // of scanning. Otherwise the unlock screen opens in mode 0 with any
                            // stored offer id, redemption id and promo code UUID. Without a known
                            // location, a location request is made and the user must tap again.
                            val orderBean = OrderStateReceiver.order
                            if (orderBean != null && orderBean.fineStatus == 2) {
                                llUnpay.startAnimation(mainThriller)
                            } else {
                                if (NavigationHelper.lastLocation != null) {
                                    // The Leanplum state moves to the unlock-scan label before the
                                    // scanner opens.
                                    Leanplum.advanceTo(ScreenState.UNLOCK_SCAN.label)
                                    GCUnlockActivity.launch(this, 0, offer?.id, redemptionId, offer?.promoCodeUUID)
                                } else {
                                    requestLocation()
                                }
                            }
                        }
                    }
                }
            }
            R.id.ll_search -> {
                if (tvParkingTip.visibility == View.VISIBLE) {
                    tvParkingTip.visibility = View.GONE
                    Preferences.putBoolean(this, "tv_parking_tip", true)
                }
                // clRiding visibility decides whether this is logged as starting to end a trip or
                // as a plain parking search. The search screen opens either way.
                if (clRiding.visibility == View.VISIBLE) {
                    val order = OrderStateReceiver.order
                    WheelsAnalytics.trackEndTripStarted(order?.getId())
                } else {
                    WheelsAnalytics.trackEventWithState(ScribeEvent.FIND_PARKING_CLICKED, ScreenState.REQUEST)
                }
                GCParkingSearchActivity.launch(this)
            }
            R.id.tv_onboarding_setup -> {
                // Set before branching, so onStart reloads user info after any of the three
                // destinations.
                pendingSetup = true
                // The destination is picked by comparing the button's current text with string
                // resources, so it depends on the texts the scan handler set. The setup text opens
                // payment setup, the ID variant opens the plan screen, and any other text is
                // treated as top-up.
                if (tvOnboardingSetup.text == getString(R.string.main_onboarding_setup)) {
                    WheelsAnalytics.trackEventWithState(ScribeEvent.PAYMENT_SETUP_CLICKED, ScreenState.REQUEST)
                    GCSetUpPaymentMethodActivity.start(this)
                } else if (tvOnboardingSetup.text == getString(R.string.main_onboarding_setup_ovo)) {
                    ChoosePlanActivity.start(this)
                } else {
                    WheelsAnalytics.trackEventWithState(ScribeEvent.TOP_UP_GRABPAY_CLICKED, ScreenState.REQUEST)
                    // Top-up first tries a wallet deep link. Any exception shows a toast and opens
                    // the store listing. If no app handles the store intent, the web store page is
                    // opened instead.
                    try {
                        var intent = Intent(Intent.ACTION_VIEW)
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        intent.data = Uri.parse("walletapp://open?screenType=WALLET")
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.showToast(R.string.download_grab_app)
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.passenger")))
                        } catch (anfe: ActivityNotFoundException) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.passenger")))
                        }

                    }

                }
            }
            R.id.iv_help_onboarding -> GCHelpCentreActivity.startHelpCentre(this)
            R.id.tv_unpay_next -> {
                // The trip summary opens only in states 2 or 3 and only when an order is present.
                if (OrderStateReceiver.state == 2 || OrderStateReceiver.state == 3) {
                    val order = OrderStateReceiver.order
                    if (order != null) {
                        GCEndTripActivity.launchSummary(this, order)
                    }
                }
            }
            R.id.iv_location -> {
                val lastLocation = NavigationHelper.lastLocation
                // Without a last location the button does nothing. States 1 and 99 fetch again
                // with displayScooter true, states 2 and 3 with false, and other states only
                // recenter. focusSingle stays null, so the small spinner replaces this button.
                if (lastLocation != null) {
                    gwMap.centerOn(lastLocation)
                    if (OrderStateReceiver.state == 1 || OrderStateReceiver.state == 99) {
                        fetchBikes(lastLocation.longitude, lastLocation.latitude, false, true)
                    } else if (OrderStateReceiver.state == 2 || OrderStateReceiver.state == 3) {
                        fetchBikes(lastLocation.longitude, lastLocation.latitude, false, false)
                    }
                }
            }
            R.id.tv_return -> {
                val orderBean = OrderStateReceiver.order
                WheelsAnalytics.trackEndTripClicked(
                        ScreenState.ON_TRIP,
                        orderBean?.id)

                WheelsAnalytics.trackParkingInfoAppears(
                        orderBean?.id)
                // Request code 3; onActivityResult handles the result. The header and the styled
                // body come from the content config or built-in defaults.
                GCCommonDialogActivity.showTwoButtonDialog(
                        this,
                        R.drawable.main_end,
                        ContentConfigManager.getInstance().config
                                ?.endTripConfirmationHeader
                                ?: "Scan Parking spot QR code to End Trip",
                        SpanTextParser.toStyledText(
                                ContentConfigManager.getInstance().config
                                        ?.endTripConfirmationBody
                                        ?: "<xml><attr bold=\"1\" font=\"1.0\">\u00b7  </attr>1.  Go to a ScootGo Parking spot\n\n<attr bold=\"1\" font=\"1.0\">\u00b7  </attr>2.  Flip down scooter kickstand\n\nYou may get a parking fee (up to <attr bold=\"1\" font=\"1.0\">S\$10</attr>)\nif you park outside a parking spot.</xml>", 14),
                        "Back",
                        "Scan", false, 3
                )
            }
            R.id.ll_promo -> {
                if (tvParkingTip.visibility == View.VISIBLE) {
                    tvParkingTip.visibility = View.GONE
                    Preferences.putBoolean(this, "tv_parking_tip", true)
                }
                if (offer == null) {
                    GCPromoCodeActivity.launch(this)
                } else {
                    // The last flag is false only when redemptionId is 0, as after an offer
                    // broadcast without a redemption id. Null or any other value passes true.
                    GCOfferDetailActivity.start(
                            this, offer,
                            redemptionId,
                            (redemptionId != null && redemptionId != 0L || redemptionId == null))
                }
                // Promo analytics use the on-trip label with the order id while the riding panel
                // shows, otherwise the request label with no id.
                if (clRiding.visibility == View.VISIBLE) {
                    val order = OrderStateReceiver.order
                    WheelsAnalytics.trackPromoClicked(ScreenState.ON_TRIP, order?.getId())
                } else {
                    WheelsAnalytics.trackPromoClicked(ScreenState.REQUEST, null)
                }
            }
            R.id.ll_help -> {
                if (tvParkingTip.visibility == View.VISIBLE) {
                    tvParkingTip.visibility = View.GONE
                    Preferences.putBoolean(this, "tv_parking_tip", true)
                }
                // States 1 and 99 open help with the current order and log it as on-trip. Other
                // states open the general help centre.
                if (OrderStateReceiver.state == 1 || OrderStateReceiver.state == 99) {
                    val order = OrderStateReceiver.order
                    WheelsAnalytics.trackHelpIconClicked(
                            order?.getId())
                    WheelsAnalytics.trackScreenLoaded(
                            ScreenState.HELP_CENTRE, "ontrip")
                    GCHelpCentreActivity.startWithOrder(this, OrderStateReceiver.order)
                } else {
                    WheelsAnalytics.trackEventWithState(ScribeEvent.HELP_ICON_CLICKED, ScreenState.REQUEST)
                    WheelsAnalytics.trackScreenLoaded(
                            ScreenState.HELP_CENTRE, "request")
                    GCHelpCentreActivity.startHelpCentre(this)
                }
            }

            // Hides both tips and stores each flag. onCreate reads ll_tip to keep the first-run
            // tip hidden on later launches.
            R.id.tv_got_it -> {
                if (tvParkingTip.visibility == View.VISIBLE) {
                    tvParkingTip.visibility = View.GONE
                    Preferences.putBoolean(this, "tv_parking_tip", true)
                }
                if (llTip.visibility == View.VISIBLE) {
                    llTip.visibility = View.GONE
                    Preferences.putBoolean(this, "ll_tip", true)
                }
            }
        }
    }

    /**
     * Every camera stop hides the parking tip for good. It also closes an open park detail panel
     * and clears the map selection.
     */
    override fun onCameraIdle() {
        if (tvParkingTip.visibility == View.VISIBLE) {
            tvParkingTip.visibility = View.GONE
            Preferences.putBoolean(this, "tv_parking_tip", true)
        }
        if (rlNearbyDetail.visibility == View.VISIBLE) {
            gwMap.deselectAnnotation()
            rlNearbyDetail.visibility = View.GONE
            rlNearbyDetail.startAnimation(mainFadeOut)
        }
    }

    /**
     * Analytics are logged first, then the panel is filled from parkBeans; an id not in parkBeans
     * only logs. Click listeners are replaced on every selection and capture this bean, so view
     * details, image and navigate act on the last selected park.
     */
    override fun onAnnotationSelected(id: String) {
        if (clRiding.visibility == View.VISIBLE) {
            WheelsAnalytics.trackEventWithState(ScribeEvent.PARKING_ICON_CLICKED, ScreenState.ON_TRIP)
        } else {
            WheelsAnalytics.trackEventWithState(ScribeEvent.PARKING_ICON_CLICKED, ScreenState.REQUEST)
        }

        val bean = parkBeans[id]
        if (bean != null) {
            rlNearbyDetail.visibility = View.VISIBLE
            rlNearbyDetail.startAnimation(mainFadeIn)
            Glide.with(this).load(bean.photo).into(ivNearbyDetailImage)
            ivNearbyDetailImage.setOnClickListener {
                GCParkingDetailActivity.start(this@MainActivity, bean)
            }
            tvNearbyDetailAddress.text = bean.address
            tvNearbyDetailDes.text = bean.des
            tvNearbyDetailView.setOnClickListener {
                if (clRiding.visibility == View.VISIBLE) {
                    val orderBean = OrderStateReceiver.order
                    WheelsAnalytics.trackViewDetailsClicked(
                            orderBean?.id)
                } else {
                    WheelsAnalytics.trackEventWithState(ScribeEvent.VIEW_DETAILS_CLICKED, ScreenState.REQUEST)
                }
                GCParkingDetailActivity.start(this@MainActivity, bean)
            }
            llNavigation.setOnClickListener {
                if (clRiding.visibility == View.VISIBLE) {
                    val orderBean = OrderStateReceiver.order
                    WheelsAnalytics.trackNavigateClicked(
                            ScreenState.ON_TRIP,
                            orderBean?.id)
                } else {
                    WheelsAnalytics.trackEventWithState(ScribeEvent.NAVIGATE_CLICKED, ScreenState.REQUEST)
                }
                // Opens navigation to the park's latitude and longitude.
                NavigationHelper.openNavigation(this@MainActivity, bean.getLatitude(), bean.getLongitude())
            }
        }
    }

    /**
     * Diffs a new park list against parkBeans. A park with the same id, img, spaceLevel and
     * scooterNumber is dropped from the old map and skipped; every other park gets a new
     * annotation. Old entries still left are removed from gwMap, parkBeans is rebuilt from the new
     * list, and only the new annotations are added. It also sets the title count and logs
     * search-result analytics.
     */
    private fun updateParkMarkers(
            parkBeans: List<GCParkBean>,
            displayScooter: Boolean,
            focusSingle: Boolean) {
        // Runs under the activity's monitor, because it reads and replaces parkBeans and fills
        // viewModels.
        synchronized(this) {
            if (!focusSingle) {
                // The title shows the full list size, for example "12 parking spots", even when
                // unchanged parks add no new annotation.
                tvTitle.text = parkBeans.size.toString() + " parking spots"
                // Analytics use the request label unless the state is 1. In state 1 they are sent
                // only when an order exists.
                if (OrderStateReceiver.state != 1) {
                    WheelsAnalytics.trackSearchResultsLoaded(
                        "request", "nearby", parkBeans.size, null)
                } else {
                    val orderBean = OrderStateReceiver.order
                    if (orderBean != null) {
                        WheelsAnalytics.trackSearchResultsLoaded(
                            "ontrip", "nearby", parkBeans.size, orderBean.id)
                    }
                }
            } else {
                if (OrderStateReceiver.state != 1) {
                    WheelsAnalytics.trackSearchResultsLoaded(
                        "request", "nearest", 1, null)
                } else {
                    val orderBean = OrderStateReceiver.order
                    if (orderBean != null) {
                        WheelsAnalytics.trackSearchResultsLoaded(
                            "ontrip", "nearest", 1, orderBean.id)
                    }
                }
            }
            val mapAnnotations = ArrayList<ScooterMapView.MapAnnotation>()
            for (parkBean in parkBeans) {
                // unchanged markers stay on the map and are not added again
                if (this.parkBeans.containsKey(parkBean.id)) {
                    if (this.parkBeans[parkBean.id]?.img == parkBean.img
                            && this.parkBeans[parkBean.id]?.spaceLevel == parkBean.spaceLevel
                            && this.parkBeans[parkBean.id]?.scooterNumber == parkBean.scooterNumber) {
                        // The entry leaves the old map, so the removal pass at the end keeps its
                        // current annotation.
                        this.parkBeans.remove(parkBean.id)
                        continue
                    }
                }

                val ma = ScooterMapView.MapAnnotation(
                        parkBean.id,
                        LatLng2(parkBean.getLatitude(), parkBean.getLongitude())
                )

                // Scooter count and space level are copied onto every new annotation.
                ma.count = parkBean.scooterNumber
                ma.level = parkBean.spaceLevel

                // Icon URLs come from replacing normal.png in img. For example, pin_normal.png
                // gives pin_selected.png at level 0, pin_1left_normal.png at level 1 and
                // pin_full_selected.png at level 2. replace changes every occurrence, and an img
                // without normal.png yields the same URL for every variant.
                if (displayScooter) {
                    // Space levels other than 0, 1 and 2 leave both pin icons unset.
                    when (parkBean.spaceLevel) {
                        0 -> {
                            // A new model has loadedImg read once before it is cached. The
                            // annotation then takes loadedImg from the cached model for that URL.
                            if (!viewModels.containsKey(parkBean.img)) {
                                val vm = GCViewModelBean()
                                vm.img = parkBean.img
                                vm.loadedImg
                                viewModels.put(parkBean.img, vm)
                            }
                            ma.pinIcon = viewModels[parkBean.img]?.loadedImg

                            if (!viewModels.containsKey(parkBean.img.replace("normal.png", "selected.png"))) {
                                val vm = GCViewModelBean()
                                vm.img = parkBean.img.replace("normal.png", "selected.png")
                                vm.loadedImg
                                viewModels.put(parkBean.img.replace("normal.png", "selected.png"), vm)
                            }
                            ma.selectedPinIcon = viewModels[parkBean.img.replace("normal.png", "selected.png")]?.loadedImg
                        }
                        1 -> {
                            if (!viewModels.containsKey(parkBean.img.replace("normal.png", "1left_normal.png"))) {
                                val vm = GCViewModelBean()
                                vm.img = parkBean.img.replace("normal.png", "1left_normal.png")
                                vm.loadedImg
                                viewModels.put(parkBean.img.replace("normal.png", "1left_normal.png"), vm)
                            }
                            ma.pinIcon = viewModels[parkBean.img.replace("normal.png", "1left_normal.png")]?.loadedImg

                            if (!viewModels.containsKey(parkBean.img.replace("normal.png", "1left_selected.png"))) {
                                val vm = GCViewModelBean()
                                vm.img = parkBean.img.replace("normal.png", "1left_selected.png")
                                vm.loadedImg
                                viewModels.put(parkBean.img.replace("normal.png", "1left_selected.png"), vm)
                            }
                            ma.selectedPinIcon = viewModels[parkBean.img.replace("normal.png", "1left_selected.png")]?.loadedImg
                        }
                        2 -> {
                            if (!viewModels.containsKey(parkBean.img.replace("normal.png", "full_normal.png"))) {
                                val vm = GCViewModelBean()
                                vm.img = parkBean.img.replace("normal.png", "full_normal.png")
                                vm.loadedImg
                                viewModels.put(parkBean.img.replace("normal.png", "full_normal.png"), vm)
                            }
                            ma.pinIcon = viewModels[parkBean.img.replace("normal.png", "full_normal.png")]?.loadedImg

                            if (!viewModels.containsKey(parkBean.img.replace("normal.png", "full_selected.png"))) {
                                val vm = GCViewModelBean()
                                vm.img = parkBean.img.replace("normal.png", "full_selected.png")
                                vm.loadedImg
                                viewModels.put(parkBean.img.replace("normal.png", "full_selected.png"), vm)
                            }
                            ma.selectedPinIcon = viewModels[parkBean.img.replace("normal.png", "full_selected.png")]?.loadedImg
                        }
                    }
                } else {
                    // Without displayScooter, each marker uses scooter_ pin variants and also gets
                    // count icons from the circle_normal and circle_selected variants.
                    if (!viewModels.containsKey(parkBean.img.replace("normal.png", "scooter_normal.png"))) {
                        val vm = GCViewModelBean()
                        vm.img = parkBean.img.replace("normal.png", "scooter_normal.png")
                        vm.loadedImg
                        viewModels.put(parkBean.img.replace("normal.png", "scooter_normal.png"), vm)
                    }
                    ma.pinIcon = viewModels[parkBean.img.replace("normal.png", "scooter_normal.png")]?.loadedImg

                    if (!viewModels.containsKey(parkBean.img.replace("normal.png", "scooter_selected.png"))) {
                        val vm = GCViewModelBean()
                        vm.img = parkBean.img.replace("normal.png", "scooter_selected.png")
                        vm.loadedImg
                        viewModels.put(parkBean.img.replace("normal.png", "scooter_selected.png"), vm)
                    }
                    ma.selectedPinIcon = viewModels[parkBean.img.replace("normal.png", "scooter_selected.png")]?.loadedImg

                    if (!viewModels.containsKey(parkBean.img.replace("normal.png", "circle_normal.png"))) {
                        val vm = GCViewModelBean()
                        vm.img = parkBean.img.replace("normal.png", "circle_normal.png")
                        vm.loadedImg
                        viewModels.put(parkBean.img.replace("normal.png", "circle_normal.png"), vm)
                    }
                    ma.countIcon = viewModels[parkBean.img.replace("normal.png", "circle_normal.png")]?.loadedImg

                    if (!viewModels.containsKey(parkBean.img.replace("normal.png", "circle_selected.png"))) {
                        val vm = GCViewModelBean()
                        vm.img = parkBean.img.replace("normal.png", "circle_selected.png")
                        vm.loadedImg
                        viewModels.put(parkBean.img.replace("normal.png", "circle_selected.png"), vm)
                    }
                    ma.selectedCountIcon = viewModels[parkBean.img.replace("normal.png", "circle_selected.png")]?.loadedImg
                }

                mapAnnotations.add(ma)

                // With focusSingle, the loop ends as soon as one annotation has been added.
                if (focusSingle) {
                    break
                }
            }

            // Entries still here either changed or are missing from the new list. Their
            // annotations are removed before the new set is added.
            for (parkBeanId in this.parkBeans.keys) {
                gwMap.removeAnnotation(parkBeanId)
            }

            // Rebuilt from the whole new list, including unchanged parks whose entries were
            // removed above. With focusSingle only the first park is stored.
            this.parkBeans.clear()
            for (parkBean in parkBeans) {
                this.parkBeans.put(parkBean.id, parkBean)
                if (focusSingle) {
                    break
                }
            }
            // gwMap receives only new or changed annotations, together with this activity as
            // listener and both display flags.
            gwMap.addAnnotations(mapAnnotations, this, displayScooter, focusSingle)
        }
    }

    /**
     * Requests parks near lng/lat and applies them to the map. A null focusSingle is the refresh
     * path: small spinner, markers updated, and parking-list analytics when showLoading is true. A
     * non-null focusSingle is the search path: loading overlay, empty-result handling, filtering
     * and zoom to fit.
     */
    fun fetchBikes(
            lng: Double,
            lat: Double,
            showLoading: Boolean,
            displayScooter: Boolean,
            focusSingle: Boolean? = null) {
        val request = NearbyBikesRequest(lng, lat)
        request.setListener(object : ResponseListener() {
            override fun onBeanSuccess(bean: GCBaseBean) {
                // Both success and error restore the location button and dismiss any overlay,
                // whichever path showed it.
                if (pbRefresh.visibility == View.VISIBLE) {
                    pbRefresh.visibility = View.INVISIBLE
                    ivLocation.visibility = View.VISIBLE
                }
                hideLoading()
                val nearbyBean = bean as GCNearbyListBean
                // A null park list leaves the map and title unchanged.
                if (nearbyBean.parks != null) {
                    if (focusSingle != null) {
                        // Empty search result: a toast and zero-count analytics. In the non-single
                        // case the title becomes "0 parking spot(s)". Existing markers stay on the
                        // map.
                        if (nearbyBean.parks.size == 0) {
                            ToastUtils.showToast(this@MainActivity.getString(R.string.no_parking_lot))
                            if (!focusSingle) {
                                tvTitle.text = "0 parking spot(s)"
                                if (OrderStateReceiver.state != 1) {
                                    WheelsAnalytics.trackSearchResultsLoaded(
                                        "request", "nearby", 0, null)
                                } else {
                                    val orderBean = OrderStateReceiver.order
                                    if (orderBean != null) {
                                        WheelsAnalytics.trackSearchResultsLoaded(
                                            "ontrip", "nearby", 0, orderBean.id)
                                    }
                                }
                            } else {
                                if (OrderStateReceiver.state != 1) {
                                    WheelsAnalytics.trackSearchResultsLoaded(
                                        "request", "nearest", 0, null)
                                } else {
                                    val orderBean = OrderStateReceiver.order
                                    if (orderBean != null) {
                                        WheelsAnalytics.trackSearchResultsLoaded(
                                            "ontrip", "nearest", 0, orderBean.id)
                                    }
                                }
                            }
                            return
                        }
                        val list = ArrayList<GCParkBean>()
                        // With displayScooter, only space levels 0 and 1 are kept. If none
                        // qualify, or displayScooter is false, the full list is used. For example,
                        // levels [2,1,2] keep the one level-1 park, while [2,2] keep both.
                        if (displayScooter) {
                            for (bean in nearbyBean.parks) {
                                if (bean.spaceLevel != 0 && bean.spaceLevel != 1) continue
                                list.add(bean)
                            }
                        }
                        if (list.isEmpty()) {
                            updateParkMarkers(nearbyBean.parks, displayScooter, focusSingle)
                        } else {
                            updateParkMarkers(list, displayScooter, focusSingle)
                        }
                        // The zoom fits the query point plus every park now in parkBeans into the
                        // screen width and a third of the screen height, with 100 as the last
                        // argument.
                        val points = ArrayList<LatLng>()
                        points.add(LatLng(lat, lng))
                        for (parkId in parkBeans.keys) {
                            val bean = parkBeans[parkId]
                            if (bean != null) {
                                points.add(
                                        LatLng(bean.latitude, bean.longitude)
                                )
                            }
                        }
                        gwMap.zoomToFit(points, DensityUtils.getScreenWidth(this@MainActivity), DensityUtils.getScreenHeight(this@MainActivity) / 3, 100)
                    } else {
                        // The refresh path always redraws with focusSingle false, so an empty
                        // result clears every marker before returning.
                        updateParkMarkers(nearbyBean.parks, displayScooter, false)

                        if (nearbyBean.parks.size == 0) {
                            return
                        }

                        // Here showLoading only decides whether analytics are sent. The spinner
                        // choice depends on focusSingle instead.
                        if (showLoading) {
                            val lastLocation = NavigationHelper.lastLocation
                            if (lastLocation == null) {
                                return
                            } else {
                                // distance is measured to parks[0], the first park in response
                                // order.
                                val distance = NavigationHelper.distanceBetween(
                                    lastLocation, LatLng2(
                                        nearbyBean.parks[0].latitude,
                                        nearbyBean.parks[0].longitude)
                                )
                                // distance to the nearest park that has scooters
                                var minDistance: Float? = null
                                // count is the number of parks with a nonzero scooter number.
                                // minDistance is measured to the first such park in list order and
                                // stays null when all have zero. For example, scooter numbers
                                // [0,3,5] give count 2 and the distance to parks[1].
                                var count = 0
                                for (bean in nearbyBean.parks) {
                                    if (bean.scooterNumber != 0) {
                                        count++
                                        if (minDistance == null)
                                            minDistance = NavigationHelper.distanceBetween(
                                                    lastLocation, LatLng2(
                                                    bean.latitude,
                                                    bean.longitude
                                            )
                                            )
                                    }
                                }
                                WheelsAnalytics.trackParkingListLoaded(
                                    distance, minDistance,
                                    nearbyBean.parks.size, count)
                            }
                        }
                    }
                }
            }

            override fun onError(errCode: Int, errorMsg: String) {
                if (pbRefresh.visibility == View.VISIBLE) {
                    pbRefresh.visibility = View.INVISIBLE
                    ivLocation.visibility = View.VISIBLE
                }
                hideLoading()
            }
        })
        // Search calls show the full overlay. Refresh calls swap the location button for the
        // progress bar until a response arrives.
        if (focusSingle != null) {
            this@MainActivity.showLoading("Loading...")
        } else {
            pbRefresh.visibility = View.VISIBLE
            ivLocation.visibility = View.INVISIBLE
        }
        // The previous nearby request is cancelled before this one is sent, and the new id
        // replaces requestId.
        ApiRequest.cancelRequest(requestId)
        requestId = ApiRequest.send(request)
    }

    override fun onPause() {
        // The map is paused before super. The stop and destroy overrides also forward to gwMap
        // before super, while start, resume, saved state and low memory forward after it.
        gwMap.onPause()
        super.onPause()
    }

    override fun onStop() {
        gwMap.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // The receiver and the connectivity alert, both created in onCreate, are released before
        // the map is destroyed.
        if (offerReceiver != null) {
            LocalBroadcastManager.getInstance(GCApplication.getInstance()).unregisterReceiver(offerReceiver!!)
        }
        if (networkAlert != null) {
            networkAlert!!.unregister()
        }
        gwMap.onDestroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        gwMap.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        gwMap.onLowMemory()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from GCCommonDialogActivity, keyed by the request code given when the dialog was
        // shown: 1 is the permission dialog, 2 the location settings dialog, 3 the end-trip
        // prompt. In each, result code 2 takes the action path.
        when (requestCode) {
            1 ->
                if (resultCode == 2) {
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // Opens this app's details page in the system settings.
                    intent.data = Uri.parse("package:" + getPackageName())
                    startActivity(intent)
                }
            2 ->
                if (resultCode == 2) {
                    startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
            // run allows return@run to leave this branch early. Result 2 continues only in state 1
            // with an order. The scanner opens in mode 2 only when isTbc() is true; otherwise
            // nothing more happens. Any other result logs the back choice.
            3 -> run {
                if (resultCode == 2) {
                    if (OrderStateReceiver.state != 1) {
                        return@run
                    }
                    val orderBean = OrderStateReceiver.order ?: return@run
                    WheelsAnalytics.trackParkingInfoScanClicked(orderBean.id)
                    if (orderBean.isTbc()) {
                        if (NavigationHelper.lastLocation != null) {
                            Leanplum.advanceTo(ScreenState.END_TRIP_SCAN.label)
                            GCUnlockActivity.launch(this, 2)
                        } else {
                            requestLocation()
                        }
                    }
                } else {
                    WheelsAnalytics.trackParkingInfoBackClicked(OrderStateReceiver.order?.id)
                }
            }
            // Code 4: result 2 opens the end-trip scanner as code 3 does, but without the state
            // and isTbc checks. Result 1 opens the help centre.
            4 -> {
                if (resultCode == 2) {
                    if (NavigationHelper.lastLocation != null) {
                        Leanplum.advanceTo(ScreenState.END_TRIP_SCAN.label)
                        GCUnlockActivity.launch(this, 2)
                    } else {
                        requestLocation()
                    }
                } else if (resultCode == 1) {
                    GCHelpCentreActivity.startHelpCentre(this)
                }
            }
        }
    }

    /**
     * Stores the offer and redemption id sent with the offer-detail action and ignores other
     * intents. The promo icon shows the change on the next onStart through updatePromoIcon.
     */
    inner class OfferDetailReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null && intent.action == "com.pridatro.wheels.offerDetail") {
                offer = intent.getSerializableExtra("offerBean") as GCOfferBean?
                redemptionId = intent.getLongExtra("redemptionId", 0)
            }
        }
    }

    companion object
}
