/*
 * Turns screen views and user actions into analytics events and sends each one to Leanplum and to
 * a Scribe tracker, with trip starts also sent to AppsFlyer. Each public track method builds two
 * payloads with the same keys. One is a map from baseParams for Leanplum, and the other is a
 * ScribeAttributeBuilder from baseAttributes for Scribe. Both start with timestamp, vertical, app
 * and, when known, location and country code, then take statename and the method's own fields
 * before sendEvent sends them. The only state held here is appLoadTracked, which lets
 * trackAppLoaded send at most once while the process lives; location and country code are read
 * from NavigationHelper at every call.
 */
package com.solrazo.cycle.android

import android.text.TextUtils
import com.appsflyer.AppsFlyerLib
import com.pridatro.scribe.ScribeAttributeBuilder
import com.solrazo.cycle.android.location.NavigationHelper
import com.leanplum.Leanplum

/**
 * Analytics from clickstream and screen loaded (Leanplum & Scribe)
 */
object WheelsAnalytics {
    // the form callers reach it by, from Java and Kotlin: WheelsAnalytics.instance.trackX(...)
    @JvmField val instance = this

    // global state
    private var appLoadTracked = false
    // whether the rider's ride plan is active, set when the feed card drawer opens (MainActivity)
    var hasActivePlan = false

    // screen states sent as "statename"
    enum class ScreenState(val label: String) {
        /**
         * Each label is the same text as its constant's name, and track methods send the label
         * rather than the enum name, so editing a label string is the only way to change what goes
         * out under statename; for example, ON_TRIP is sent as "ON_TRIP".
         */
        WELCOME("WELCOME"),
        SETUP_PAYMENT_METHOD("SETUP_PAYMENT_METHOD"),
        NAVIGATION_DRAWER("NAVIGATION_DRAWER"),
        FEED_CARD_DRAWER("FEED_CARD_DRAWER"),
        RIDE_PLANS("RIDE_PLANS"),
        /**
         * This is the fixed statename of trackPlansLoaded; every other use of it comes from a
         * caller passing it as the state argument.
         */
        RIDE_PLAN_PAYMENT("RIDE_PLAN_PAYMENT"),
        GRABPAY_WALLET("GRABPAY_WALLET"),
        GRABPAY_ACTIVITY("GRABPAY_ACTIVITY"),
        HISTORY("HISTORY"),
        /**
         * This is the fixed statename of trackFeedCardTeaserClicked and trackParkingListLoaded.
         */
        REQUEST("REQUEST"),
        /**
         * trackParkingDetailLoaded and trackScooterListLoaded both send this state, so a parking
         * detail screen load and the scooter count for it share one statename.
         */
        PARKING_DETAIL("PARKING_DETAIL"),
        /**
         * This is the fixed statename of trackSearchLoaded, trackQuickSearchNearestClicked,
         * trackSearchResultClicked and trackSearchField; trackSearchResultsLoaded uses
         * SEARCH_RESULTS instead.
         */
        SEARCH("SEARCH"),
        SEARCH_RESULTS("SEARCH_RESULTS"),
        HELP_CENTRE("HELP_CENTRE"),
        UNLOCK_SCAN("UNLOCK_SCAN"),
        UNLOCK_ID("UNLOCK_ID"),
        /**
         * This is the fixed statename of the scooter detail load, scan success, cancel and the
         * four unlock methods, so the whole unlock flow reports under one screen.
         */
        SCOOTER_DETAIL("SCOOTER_DETAIL"),
        HOW_TO_RIDE("HOW_TO_RIDE"),
        RULES_CONSENT("RULES_CONSENT"),
        /**
         * This is the fixed statename of every trip-time method from trackTripStarted through
         * trackMaxTimeButtonClicked, except trackPromoClicked and trackFareInfoClicked, which take
         * their state from the caller.
         */
        ON_TRIP("ON_TRIP"),
        /**
         * This is the fixed statename of the end-trip methods from trackEndTripScanLoaded through
         * trackEndTripFailedRetryClicked, and also of trackEndTripEnded.
         */
        END_TRIP_SCAN("END_TRIP_SCAN"),
        /**
         * This is the fixed statename of trackTripEnded, the three feedback methods, the ad card
         * method and the four payment methods that follow them.
         */
        TRIP_SUMMARY("TRIP_SUMMARY"),
        REPORT_FAULTY_SCOOTER("REPORT_FAULTY_SCOOTER"),
        REPORT_ILLEGAL_PARKING("REPORT_ILLEGAL_PARKING"),
        PROMO_DETAIL("PROMO_DETAIL"),
        PROMO("PROMO"),
        PENDING_PAYMENT("PENDING_PAYMENT"),
        PAYMENT_SUCCEED("PAYMENT_SUCCEED"),
        /**
         * This enum is separate from ScribeEvent, so ScreenState.PAYMENT_FAILED and
         * ScribeEvent.PAYMENT_FAILED do not clash; trackPaymentFailed sends the event with
         * statename TRIP_SUMMARY, not this state.
         */
        PAYMENT_FAILED("PAYMENT_FAILED")
    }

    // event names, tracked as "leanplum.<label>"
    enum class ScribeEvent(val label: String) {
        /**
         * sendEvent builds the event name for both Leanplum and Scribe from label, and
         * trackTripStarted also passes TRIP_STARTED's bare label to AppsFlyer. A constant without
         * its own track method below can only be sent through trackEventWithState.
         */
        APP_OPENED("APP_OPENED"),
        /**
         * Many methods send this event: trackAppLoaded, trackScreenLoaded,
         * trackParkingDetailLoaded, the search and scooter loads, trackGrabpayWalletLoaded,
         * trackEndTripScanLoaded and trackScooterTripScreenLoaded. Loads are told apart only by
         * statename and by the extra keys each method adds.
         */
        SCREEN_LOADED("SCREEN_LOADED"),
        WELCOME_IMAGE_CLICKED("WELCOME_IMAGE_CLICKED"),
        SIGN_IN_CLICKED("SIGN_IN_CLICKED"),
        BACK_CLICKED("BACK_CLICKED"),
        GO_TO_GRAB_APP_CLICKED("GO_TO_GRAB_APP_CLICKED"),

        GRABPAY_CLICKED("GRABPAY_CLICKED"),
        RIDE_PLANS_CLICKED("RIDE_PLANS_CLICKED"),
        HISTORY_CLICKED("HISTORY_CLICKED"),
        HELP_CENTRE_CLICKED("HELP_CENTRE_CLICKED"),
        SETTINGS_CLICKED("SETTINGS_CLICKED"),
        MENU_CLOSED_CLICKED("MENU_CLOSED_CLICKED"),
        RIDE_PLAN_CARD_CLICKED("RIDE_PLAN_CARD_CLICKED"),
        CARD_CLICKED("CARD_CLICKED"),
        CLOSE_CLICKED("CLOSE_CLICKED"),
        /**
         * Only trackPlansLoaded sends this, always with statename RIDE_PLANS and a
         * USER_ACTIVE_PLAN flag.
         */
        PLANS_LOADED("PLANS_LOADED"),
        RIDE_PLAN_CLICKED("RIDE_PLAN_CLICKED"),
        CONTINUE_CLICKED("CONTINUE_CLICKED"),
        DETAILS_CLICKED("DETAILS_CLICKED"),
        CANCEL_CLICKED("CANCEL_CLICKED"),
        /**
         * trackPaymentFailed sends this with statename TRIP_SUMMARY, pairing it with
         * PAYMENT_SUCCESS under the same state.
         */
        PAYMENT_FAILED("PAYMENT_FAILED"),
        PAYMENT_SUCCESS("PAYMENT_SUCCESS"),
        NO_PAYMENT_METHOD_APPEARED("NO_PAYMENT_METHOD_APPEARED"),
        SETUP_PAYMENT_METHOD_CLICKED("SETUP_PAYMENT_METHOD_CLICKED"),
        TOP_UP_GRABPAY_CLICKED("TOP_UP_GRABPAY_CLICKED"),
        ADD_PAYMENT_METHOD_CLICKED("ADD_PAYMENT_METHOD_CLICKED"),
        SET_PRIMARY_TOGGLE_CLICKED("SET_PRIMARY_TOGGLE_CLICKED"),
        HISTORY_ITEM_CLICKED("HISTORY_ITEM_CLICKED"),

        SIGN_IN_COMPLETE("SIGN_IN_COMPLETE"),
        /**
         * trackTripStarted is the only method that forwards an event to AppsFlyer, and it uses
         * this constant's bare label there. Sending this event through trackEventWithState does
         * not forward it.
         */
        TRIP_STARTED("TRIP_STARTED"),
        HOW_TO_RIDE_CLICKED("HOW_TO_RIDE_CLICKED"),
        HELP_ICON_CLICKED("HELP_ICON_CLICKED"),
        FEED_CARD_TEASER_CLICKED("FEED_CARD_TEASER_CLICKED"),
        MENU_ICON_CLICKED("MENU_ICON_CLICKED"),
        NAVIGATE_CLICKED("NAVIGATE_CLICKED"),
        VIEW_DETAILS_CLICKED("VIEW_DETAILS_CLICKED"),
        PROMO_CLICKED("PROMO_CLICKED"),
        FIND_PARKING_CLICKED("FIND_PARKING_CLICKED"),
        PARKING_PREVIEW_CLOSE_CLICKED("PARKING_PREVIEW_CLOSE_CLICKED"),
        SCAN_CLICKED("SCAN_CLICKED"),
        PARKING_ICON_CLICKED("PARKING_ICON_CLICKED"),
        PARKING_LIST_LOADED("PARKING_LIST_LOADED"),
        PAYMENT_PENDING_REQUEST("PAYMENT_PENDING_REQUEST"),
        OUTSIDE_ZONE_APPEARS("OUTSIDE_ZONE_APPEARS"),
        SETUP_PAYMENT_METHOD_APPEARS("SETUP_PAYMENT_METHOD_APPEARS"),
        PAYMENT_SETUP_CLICKED("PAYMENT_SETUP_CLICKED"),
        /**
         * trackScooterListLoaded sends this with statename PARKING_DETAIL and the count under
         * AVAILABLE_SCOOTERS.
         */
        SCOOTER_LIST_LOADED("SCOOTER_LIST_LOADED"),
        CHIRP_CLICKED("CHIRP_CLICKED"),
        PULLDOWN_TO_REFRESH_CLICKED("PULLDOWN_TO_REFRESH_CLICKED"),
        QUICK_SEARCH_NEAREST_CLICKED("QUICK_SEARCH_NEAREST_CLICKED"),
        SEARCH_RESULT_CLICKED("SEARCH_RESULT_CLICKED"),
        /**
         * trackSearchField sends this, carrying the typed text rather than a search context.
         */
        SEARCH_FIELD("SEARCH_FIELD"),
        END_TRIP_CLICKED("END_TRIP_CLICKED"),
        HELP_OPTION_CLICKED("HELP_OPTION_CLICKED"),

        QR_CODE_DETECTED("QR_CODE_DETECTED"),
        FLASHLIGHT_ON_CLICKED("FLASHLIGHT_ON_CLICKED"),
        FLASHLIGHT_OFF_CLICKED("FLASHLIGHT_OFF_CLICKED"),
        ENTER_SCOOTER_ID_CLICKED("ENTER_SCOOTER_ID_CLICKED"),
        SCAN_ERROR_APPEARS("SCAN_ERROR_APPEARS"),
        NEXT_CLICKED("NEXT_CLICKED"),
        /**
         * trackScanSuccess sends this under SCOOTER_DETAIL with a SCAN_METHOD value.
         * QR_CODE_SCAN_SUCCESS is a separate event sent under END_TRIP_SCAN.
         */
        SCAN_SUCCESS("SCAN_SUCCESS"),
        UNLOCK_CLICKED("UNLOCK_CLICKED"),
        UNLOCK_STARTED("UNLOCK_STARTED"),
        UNLOCK_SUCCESS("UNLOCK_SUCCESS"),
        SKIP_CLICKED("SKIP_CLICKED"),
        AGREE_CLICKED("AGREE_CLICKED"),
        TERMS_CLICKED("TERMS_CLICKED"),
        FARE_INFO_CLICKED("FARE_INFO_CLICKED"),
        PARKING_INFO_APPEARS("PARKING_INFO_APPEARS"),
        PARKING_INFO_SCAN_CLICKED("PARKING_INFO_SCAN_CLICKED"),
        PARKING_INFO_BACK_CLICKED("PARKING_INFO_BACK_CLICKED"),
        ONGOING_TRIP_APPEARS("ONGOING_TRIP_APPEARS"),
        ONGOING_TRIP_BUTTON_CLICKED("ONGOING_TRIP_BUTTON_CLICKED"),
        ONGOING_TRIP_LINK_CLICKED("ONGOING_TRIP_LINK_CLICKED"),
        BATTERY_LOW_APPEARS("BATTERY_LOW_APPEARS"),
        BATTERY_LOW_BUTTON_CLICKED("BATTERY_LOW_BUTTON_CLICKED"),
        MAX_TIME_APPEARS("MAX_TIME_APPEARS"),
        MAX_TIME_BUTTON_CLICKED("MAX_TIME_BUTTON_CLICKED"),
        FIND_NEARBY_PARKING_CLICKED("FIND_NEARBY_PARKING_CLICKED"),
        /**
         * trackQrCodeScanSuccess sends this under END_TRIP_SCAN with only TRIP_ID, unlike
         * SCAN_SUCCESS, which carries SCOOTER_ID and SCAN_METHOD.
         */
        QR_CODE_SCAN_SUCCESS("QR_CODE_SCAN_SUCCESS"),
        QR_CODE_ERROR_APPEARS("QR_CODE_ERROR_APPEARS"),
        END_TRIP_STARTED("END_TRIP_STARTED"),
        END_TRIP_FAILED_APPEARS("END_TRIP_FAILED_APPEARS"),
        END_TRIP_FAILED_NEARBY_PARKING_CLICKED("END_TRIP_FAILED_NEARBY_PARKING_CLICKED"),
        END_TRIP_FAILED_HELP_CLICKED("END_TRIP_FAILED_HELP_CLICKED"),
        END_TRIP_FAILED_RETRY_CLICKED("END_TRIP_FAILED_RETRY_CLICKED"),
        /**
         * trackTripEnded sends this under TRIP_SUMMARY; END_TRIP_ENDED is a different event sent
         * under END_TRIP_SCAN.
         */
        TRIP_ENDED("TRIP_ENDED"),
        FEEDBACK_STAR_CLICKED("FEEDBACK_STAR_CLICKED"),
        FEEDBACK_TAG_CLICKED("FEEDBACK_TAG_CLICKED"),
        FEEDBACK_SUBMITTED("FEEDBACK_SUBMITTED"),
        AD_CARD_CLICKED("AD_CARD_CLICKED"),
        RETRY_PAYMENT_CLICKED("RETRY_PAYMENT_CLICKED"),
        CHANGE_PAYMENT_METHOD_CLICKED("CHANGE_PAYMENT_METHOD_CLICKED"),

        USE_NOW_CLICKED("USE_NOW_CLICKED"),
        USE_LATER_CLICKED("USE_LATER_CLICKED"),
        PROMO_TAB_CLICKED("PROMO_TAB_CLICKED"),
        REWARDS_TAB_CLICKED("REWARDS_TAB_CLICKED"),
        SEARCH_CLICKED("SEARCH_CLICKED"),
        VOUCHER_CLICKED("VOUCHER_CLICKED"),
        PROMO_ERROR_APPEARS("PROMO_ERROR_APPEARS"),
        BROWSE_GRABREWARDS_CLICKED("BROWSE_GRABREWARDS_CLICKED"),
        SETTLE_FINE("SETTLE_FINE"),
        NO_PARKING_ZONE_COLLAPSE("NO_PARKING_ZONE_COLLAPSE"),
        NO_PARKING_ZONE_EXPAND("NO_PARKING_ZONE_EXPAND"),
        /**
         * trackDefaultEvent always sends this, whatever state it gets, so uses of it are told
         * apart by statename and its optional fields.
         */
        DEFAULT("DEFAULT"),
        CLOSE("CLOSE"),
        REPORT_ISSUE("REPORT_ISSUE"),

        PAY_CLICK("PAY_CLICK"),
        NUDGE_CLICK("NUDGE_CLICK"),
        PAYMENT_CLICK("PAYMENT_CLICK"),
        /**
         * trackEndTripEnded sends this under END_TRIP_SCAN, while TRIP_ENDED goes out from
         * trackTripEnded under TRIP_SUMMARY.
         */
        END_TRIP_ENDED("END_TRIP_ENDED"),

        /**
         * trackUnlockFailed sends this under SCOOTER_DETAIL with SCOOTER_ID only, unlike
         * UNLOCK_SUCCESS, which also carries TRIP_ID.
         */
        UNLOCK_FAILED("UNLOCK_FAILED");
    }

    /**
     * Sends any event and state pair with nothing beyond the base fields and statename; it is the
     * only way to send constants that lack a dedicated method.
     */
    fun trackEventWithState(event: ScribeEvent, state: ScreenState) {
        val params = baseParams()
        params["statename"] = state.label

        val attrs = baseAttributes()
        attrs.custom("statename", state.label)
        sendEvent(event, params, attrs)
    }

    /**
     * Sends SCREEN_LOADED with the given state and load time, but only on the first call in the
     * life of the process; every later call returns before building anything.
     */
    fun trackAppLoaded(time: Long, state: ScreenState) {
        // The flag is set before sendEvent runs, so even if the first send throws, no second
        // attempt is made, because later calls stop here.
        if (appLoadTracked) return
        appLoadTracked = true // <-- run only once

        val params = baseParams()
        params["statename"] = state.label
        // The time is sent exactly as the caller passes it, with no unit conversion or rounding
        // here.
        params["APP_LOAD_TIME"] = time

        val attrs = baseAttributes()
        attrs.custom("statename", state.label)
        attrs.custom("APP_LOAD_TIME", time)
        sendEvent(ScribeEvent.SCREEN_LOADED, params, attrs)
    }

    /**
     * The plan flag comes from the argument, not from hasActivePlan, so callers must pass the
     * value they want recorded; statename is always RIDE_PLANS.
     */
    fun trackPlansLoaded(hasPlan: Boolean) {
        val params = baseParams()
        params["statename"] = ScreenState.RIDE_PLANS.label
        params["USER_ACTIVE_PLAN"] = hasPlan

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.RIDE_PLANS.label)
        attrs.custom("USER_ACTIVE_PLAN", hasPlan)
        sendEvent(ScribeEvent.PLANS_LOADED, params, attrs)
    }

    /**
     * packageId may be null, and the Leanplum map then holds RIDE_PLAN_ID mapped to null rather
     * than leaving the key out.
     */
    fun trackContinueClicked(state: ScreenState, packageId: Int?) {
        val params = baseParams()
        params["statename"] = state.label
        params["RIDE_PLAN_ID"] = packageId

        val attrs = baseAttributes()
        attrs.custom("statename", state.label)
        attrs.custom("RIDE_PLAN_ID", packageId)
        sendEvent(ScribeEvent.CONTINUE_CLICKED, params, attrs)
    }

    /**
     * This has the same payload shape as trackPlansLoaded but sends under REQUEST with
     * FEED_CARD_TEASER_CLICKED; the plan flag again comes from the argument.
     */
    fun trackFeedCardTeaserClicked(hasPlan: Boolean) {
        val params = baseParams()
        params["statename"] = ScreenState.REQUEST.label
        params["USER_ACTIVE_PLAN"] = hasPlan

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.REQUEST.label)
        attrs.custom("USER_ACTIVE_PLAN", hasPlan)
        sendEvent(ScribeEvent.FEED_CARD_TEASER_CLICKED, params, attrs)
    }

    /**
     * It takes four optional map metrics, each stored under its own key even when null, so a count
     * of 0 lots and a missing count stay distinct (0 versus null).
     */
    fun trackParkingListLoaded(nearestParking: Float?, nearestParkingWithScooter: Float?, visibleParkingLots: Int?, visibleParkingLotsWithScooter: Int?) {
        val params = baseParams()
        params["statename"] = ScreenState.REQUEST.label
        params["NEAREST_PARKING_METERS"] = nearestParking
        params["NEAREST_PARKING_WITH_SCOOTER_METERS"] = nearestParkingWithScooter
        params["PARKING_LOTS_VISIBLE"] = visibleParkingLots
        params["PARKING_LOTS_WITH_SCOOTER_VISIBLE"] = visibleParkingLotsWithScooter

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.REQUEST.label)
        attrs.custom("NEAREST_PARKING_METERS", nearestParking)
        attrs.custom("NEAREST_PARKING_WITH_SCOOTER_METERS", nearestParkingWithScooter)
        attrs.custom("PARKING_LOTS_VISIBLE", visibleParkingLots)
        attrs.custom("PARKING_LOTS_WITH_SCOOTER_VISIBLE", visibleParkingLotsWithScooter)
        sendEvent(ScribeEvent.PARKING_LIST_LOADED, params, attrs)
    }

    /**
     * This sends a SCREEN_LOADED for PARKING_DETAIL; the parkingLotId argument goes out under the
     * key PARKING_ID, so search for that key, not the parameter name.
     */
    fun trackParkingDetailLoaded(context: String?, tripId: Long?, parkingLotId: String?) {
        val params = baseParams()
        params["statename"] = ScreenState.PARKING_DETAIL.label
        params["CONTEXT"] = context
        params["TRIP_ID"] = tripId
        params["PARKING_ID"] = parkingLotId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.PARKING_DETAIL.label)
        attrs.custom("CONTEXT", context)
        attrs.custom("TRIP_ID", tripId)
        attrs.custom("PARKING_ID", parkingLotId)

        sendEvent(ScribeEvent.SCREEN_LOADED, params, attrs)
    }

    /**
     * statename comes from the caller, so one method covers back taps on any screen; tripId may be
     * null and is stored as given.
     */
    fun trackBackClicked(state: ScreenState, tripId: Long?) {
        val params = baseParams()
        params["statename"] = state.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", state.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.BACK_CLICKED, params, attrs)
    }

    /**
     * Like trackBackClicked, the state is supplied by the caller and only TRIP_ID is added, but
     * the event is NAVIGATE_CLICKED.
     */
    fun trackNavigateClicked(state: ScreenState, tripId: Long?) {
        val params = baseParams()
        params["statename"] = state.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", state.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.NAVIGATE_CLICKED, params, attrs)
    }

    /**
     * The scooter count goes out as AVAILABLE_SCOOTERS and shares statename PARKING_DETAIL with
     * trackParkingDetailLoaded.
     */
    fun trackScooterListLoaded(numberScooters: Int?) {
        val params = baseParams()
        params["statename"] = ScreenState.PARKING_DETAIL.label
        params["AVAILABLE_SCOOTERS"] = numberScooters

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.PARKING_DETAIL.label)
        attrs.custom("AVAILABLE_SCOOTERS", numberScooters)
        sendEvent(ScribeEvent.SCOOTER_LIST_LOADED, params, attrs)
    }

    /**
     * This sends a SCREEN_LOADED for SEARCH with CONTEXT and TRIP_ID. The two methods after it
     * send the same three keys with their own events, so rename keys in all three together.
     */
    fun trackSearchLoaded(context: String?, tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.SEARCH.label
        params["CONTEXT"] = context
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.SEARCH.label)
        attrs.custom("CONTEXT", context)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.SCREEN_LOADED, params, attrs)
    }

    /**
     * The payload is the same as trackSearchLoaded; only the event constant differs.
     */
    fun trackQuickSearchNearestClicked(context: String?, tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.SEARCH.label
        params["CONTEXT"] = context
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.SEARCH.label)
        attrs.custom("CONTEXT", context)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.QUICK_SEARCH_NEAREST_CLICKED, params, attrs)
    }

    /**
     * The payload is again the same as trackSearchLoaded, so a search result tap is recognised
     * only by SEARCH_RESULT_CLICKED.
     */
    fun trackSearchResultClicked(context: String?, tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.SEARCH.label
        params["CONTEXT"] = context
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.SEARCH.label)
        attrs.custom("CONTEXT", context)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.SEARCH_RESULT_CLICKED, params, attrs)
    }

    /**
     * Unlike the other search methods, this sends the typed text as SEARCH_CONTENT and a non-null
     * ON_TRIP flag, and it does not send CONTEXT.
     */
    fun trackSearchField(searchContent: String?, onTrip: Boolean, tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.SEARCH.label
        params["SEARCH_CONTENT"] = searchContent
        params["ON_TRIP"] = onTrip
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.SEARCH.label)
        attrs.custom("SEARCH_CONTENT", searchContent)
        attrs.custom("ON_TRIP", onTrip)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.SEARCH_FIELD, params, attrs)
    }

    /**
     * This is a SCREEN_LOADED under SEARCH_RESULTS, which keeps it apart from trackSearchLoaded's
     * SEARCH. A result count of 0 and a null count both pass through unchanged.
     */
    fun trackSearchResultsLoaded(context: String?, searchType: String?, resultCount: Int?, tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.SEARCH_RESULTS.label
        params["CONTEXT"] = context
        params["SEARCH_TYPE"] = searchType
        params["SEARCH_RESULTS_COUNT"] = resultCount
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.SEARCH_RESULTS.label)
        attrs.custom("CONTEXT", context)
        attrs.custom("SEARCH_TYPE", searchType)
        attrs.custom("SEARCH_RESULTS_COUNT", resultCount)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.SCREEN_LOADED, params, attrs)
    }

    /**
     * The caller picks the state, so an end-trip tap is logged against whichever screen it came
     * from, with TRIP_ID attached.
     */
    fun trackEndTripClicked(state: ScreenState, tripId: Long?) {
        val params = baseParams()
        params["statename"] = state.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", state.label)
        attrs.custom("TRIP_ID", tripId)

        sendEvent(ScribeEvent.END_TRIP_CLICKED, params, attrs)
    }

    /**
     * This generic screen-load event adds only an optional CONTEXT to statename; loads that need
     * more keys have their own methods above and below.
     */
    fun trackScreenLoaded(state: ScreenState, context: String?) {
        val params = baseParams()
        params["statename"] = state.label
        params["CONTEXT"] = context

        val attrs = baseAttributes()
        attrs.custom("statename", state.label)
        attrs.custom("CONTEXT", context)

        sendEvent(ScribeEvent.SCREEN_LOADED, params, attrs)
    }

    /**
     * The chosen help option goes out as HELP_OPTION under HELP_CENTRE; the text is sent as given
     * and may be null.
     */
    fun trackHelpOptionClicked(helpOption: String?) {
        val params = baseParams()
        params["statename"] = ScreenState.HELP_CENTRE.label
        params["HELP_OPTION"] = helpOption

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.HELP_CENTRE.label)
        attrs.custom("HELP_OPTION", helpOption)
        sendEvent(ScribeEvent.HELP_OPTION_CLICKED, params, attrs)
    }

    /**
     * This sends a SCREEN_LOADED under SCOOTER_DETAIL with the scooter id, the same statename the
     * unlock methods use.
     */
    fun trackScooterDetailLoaded(scooterId: String?) {
        val params = baseParams()
        params["statename"] = ScreenState.SCOOTER_DETAIL.label
        params["SCOOTER_ID"] = scooterId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.SCOOTER_DETAIL.label)
        attrs.custom("SCOOTER_ID", scooterId)
        sendEvent(ScribeEvent.SCREEN_LOADED, params, attrs)
    }

    /**
     * The balance arrives as an already formatted String and is sent as is; nothing here parses,
     * rounds or checks it.
     */
    fun trackGrabpayWalletLoaded(balance: String?) {
        val params = baseParams()
        params["statename"] = ScreenState.GRABPAY_WALLET.label
        params["BALANCE"] = balance

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.GRABPAY_WALLET.label)
        attrs.custom("BALANCE", balance)
        sendEvent(ScribeEvent.SCREEN_LOADED, params, attrs)
    }

    /**
     * method is the only non-null String parameter among these methods. It goes out as SCAN_METHOD
     * with statename SCOOTER_DETAIL, not UNLOCK_SCAN or UNLOCK_ID.
     */
    fun trackScanSuccess(method: String, scooterId: String?) {
        val params = baseParams()
        params["statename"] = ScreenState.SCOOTER_DETAIL.label
        params["SCAN_METHOD"] = method
        params["SCOOTER_ID"] = scooterId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.SCOOTER_DETAIL.label)
        attrs.custom("SCAN_METHOD", method)
        attrs.custom("SCOOTER_ID", scooterId)
        sendEvent(ScribeEvent.SCAN_SUCCESS, params, attrs)
    }

    /**
     * This sends CANCEL_CLICKED with SCOOTER_ID under SCOOTER_DETAIL, the same payload shape as
     * the unlock methods that follow.
     */
    fun trackCancelClicked(scooterId: String?) {
        val params = baseParams()
        params["statename"] = ScreenState.SCOOTER_DETAIL.label
        params["SCOOTER_ID"] = scooterId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.SCOOTER_DETAIL.label)
        attrs.custom("SCOOTER_ID", scooterId)
        sendEvent(ScribeEvent.CANCEL_CLICKED, params, attrs)
    }

    /**
     * UNLOCK_CLICKED, UNLOCK_STARTED, UNLOCK_SUCCESS and UNLOCK_FAILED all send SCOOTER_ID under
     * SCOOTER_DETAIL; only trackUnlockSuccess also carries TRIP_ID.
     */
    fun trackUnlockClicked(scooterId: String?) {
        val params = baseParams()
        params["statename"] = ScreenState.SCOOTER_DETAIL.label
        params["SCOOTER_ID"] = scooterId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.SCOOTER_DETAIL.label)
        attrs.custom("SCOOTER_ID", scooterId)
        sendEvent(ScribeEvent.UNLOCK_CLICKED, params, attrs)
    }

    /**
     * The payload is the same as trackUnlockClicked; the two are told apart only by event
     * constant.
     */
    fun trackUnlockStarted(scooterId: String?) {
        val params = baseParams()
        params["statename"] = ScreenState.SCOOTER_DETAIL.label
        params["SCOOTER_ID"] = scooterId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.SCOOTER_DETAIL.label)
        attrs.custom("SCOOTER_ID", scooterId)
        sendEvent(ScribeEvent.UNLOCK_STARTED, params, attrs)
    }

    /**
     * The scooter id and trip id may each be null independently, and each is stored under its key
     * as given.
     */
    fun trackUnlockSuccess(scooterId: String?, tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.SCOOTER_DETAIL.label
        params["SCOOTER_ID"] = scooterId
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.SCOOTER_DETAIL.label)
        attrs.custom("SCOOTER_ID", scooterId)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.UNLOCK_SUCCESS, params, attrs)
    }

    /**
     * The payload is the same as trackUnlockStarted, with no trip id, and it sends the event that
     * closes the enum list.
     */
    fun trackUnlockFailed(scooterId: String?) {
        val params = baseParams()
        params["statename"] = ScreenState.SCOOTER_DETAIL.label
        params["SCOOTER_ID"] = scooterId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.SCOOTER_DETAIL.label)
        attrs.custom("SCOOTER_ID", scooterId)
        sendEvent(ScribeEvent.UNLOCK_FAILED, params, attrs)
    }

    /**
     * The caller picks the state, so one method serves any screen load that has both a trip and a
     * scooter; the keys are SCOOTER_ID and TRIP_ID.
     */
    fun trackScooterTripScreenLoaded(state: ScreenState, tripId: Long?, scooterId: String?) {
        val params = baseParams()
        params["statename"] = state.label
        params["SCOOTER_ID"] = scooterId
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", state.label)
        attrs.custom("SCOOTER_ID", scooterId)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.SCREEN_LOADED, params, attrs)

    }

    /**
     * Sends TRIP_STARTED through sendEvent, then gives the same params map to AppsFlyer, so
     * AppsFlyer receives the base fields, statename and TRIP_ID as well.
     */
    fun trackTripStarted(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.ON_TRIP.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.ON_TRIP.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.TRIP_STARTED, params, attrs)

        // Add AppsFlyer tracking
        val af = AppsFlyerLib.getInstance()
        // GCApplication.getInstance() provides the application context that trackEvent needs,
        // fetched anew on each call.
        val ctx = GCApplication.getInstance()
        // The AppsFlyer name is the bare label without the "leanplum." prefix, so the two systems
        // record different names. This call sits outside sendEvent's try, so an exception here
        // reaches the caller.
        af.trackEvent(ctx.applicationContext, ScribeEvent.TRIP_STARTED.label, params)
    }

    /**
     * This is the first of several ON_TRIP methods whose payload is only statename and TRIP_ID;
     * they differ only in event constant.
     */
    fun trackHowToRideClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.ON_TRIP.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.ON_TRIP.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.HOW_TO_RIDE_CLICKED, params, attrs)
    }

    /**
     * This has the same ON_TRIP payload as trackHowToRideClicked; the help icon tap is recognised
     * only by its event name.
     */
    fun trackHelpIconClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.ON_TRIP.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.ON_TRIP.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.HELP_ICON_CLICKED, params, attrs)
    }

    /**
     * This sends VIEW_DETAILS_CLICKED with the ON_TRIP payload of statename and TRIP_ID only.
     */
    fun trackViewDetailsClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.ON_TRIP.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.ON_TRIP.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.VIEW_DETAILS_CLICKED, params, attrs)
    }

    /**
     * Unlike its ON_TRIP neighbours, statename here comes from the caller, so promo taps from any
     * screen share one event.
     */
    fun trackPromoClicked(state: ScreenState, tripId: Long?) {
        val params = baseParams()
        params["statename"] = state.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", state.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.PROMO_CLICKED, params, attrs)
    }

    /**
     * This sends FIND_PARKING_CLICKED under ON_TRIP; the end-trip screen's parking tap uses
     * FIND_NEARBY_PARKING_CLICKED instead.
     */
    fun trackFindParkingClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.ON_TRIP.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.ON_TRIP.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.FIND_PARKING_CLICKED, params, attrs)
    }

    /**
     * This sends PARKING_PREVIEW_CLOSE_CLICKED with only statename ON_TRIP and TRIP_ID.
     */
    fun trackParkingPreviewCloseClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.ON_TRIP.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.ON_TRIP.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.PARKING_PREVIEW_CLOSE_CLICKED, params, attrs)
    }

    /**
     * As with trackPromoClicked, statename comes from the caller, so fare info taps can be logged
     * from any screen.
     */
    fun trackFareInfoClicked(state: ScreenState, tripId: Long?) {
        val params = baseParams()
        params["statename"] = state.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", state.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.FARE_INFO_CLICKED, params, attrs)
    }

    /**
     * This is the first of three parking info methods that all send ON_TRIP with TRIP_ID and
     * differ only in event.
     */
    fun trackParkingInfoAppears(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.ON_TRIP.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.ON_TRIP.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.PARKING_INFO_APPEARS, params, attrs)
    }

    /**
     * This sends the scan tap from the parking info view, using the same payload as
     * trackParkingInfoAppears.
     */
    fun trackParkingInfoScanClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.ON_TRIP.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.ON_TRIP.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.PARKING_INFO_SCAN_CLICKED, params, attrs)
    }

    /**
     * This sends the back tap from the parking info view; it is separate from BACK_CLICKED, which
     * trackBackClicked sends.
     */
    fun trackParkingInfoBackClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.ON_TRIP.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.ON_TRIP.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.PARKING_INFO_BACK_CLICKED, params, attrs)
    }


    /**
     * This is the first of three ongoing-trip methods that all send ON_TRIP with TRIP_ID.
     */
    fun trackOngoingTripAppears(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.ON_TRIP.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.ON_TRIP.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.ONGOING_TRIP_APPEARS, params, attrs)
    }

    /**
     * This has the same payload as trackOngoingTripAppears, with the button tap event.
     */
    fun trackOngoingTripButtonClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.ON_TRIP.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.ON_TRIP.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.ONGOING_TRIP_BUTTON_CLICKED, params, attrs)
    }

    /**
     * This has the same payload as trackOngoingTripAppears, with the link tap event.
     */
    fun trackOngoingTripLinkClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.ON_TRIP.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.ON_TRIP.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.ONGOING_TRIP_LINK_CLICKED, params, attrs)
    }

    /**
     * Battery-low notice shown; it pairs with trackBatteryLowButtonClicked under the same ON_TRIP
     * payload.
     */
    fun trackBatteryLowAppears(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.ON_TRIP.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.ON_TRIP.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.BATTERY_LOW_APPEARS, params, attrs)
    }

    /**
     * This sends the tap on the battery-low notice's button, with only statename and TRIP_ID.
     */
    fun trackBatteryLowButtonClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.ON_TRIP.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.ON_TRIP.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.BATTERY_LOW_BUTTON_CLICKED, params, attrs)
    }

    /**
     * Max-time notice shown; it pairs with trackMaxTimeButtonClicked under the same ON_TRIP
     * payload.
     */
    fun trackMaxTimeAppears(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.ON_TRIP.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.ON_TRIP.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.MAX_TIME_APPEARS, params, attrs)
    }

    /**
     * This sends the tap on the max-time notice's button and is the last of the ON_TRIP family.
     */
    fun trackMaxTimeButtonClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.ON_TRIP.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.ON_TRIP.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.MAX_TIME_BUTTON_CLICKED, params, attrs)
    }

    /**
     * This sends a SCREEN_LOADED under END_TRIP_SCAN and starts the end-trip family, each of which
     * sends only statename and TRIP_ID.
     */
    fun trackEndTripScanLoaded(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.END_TRIP_SCAN.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.END_TRIP_SCAN.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.SCREEN_LOADED, params, attrs)
    }

    /**
     * This sends FIND_NEARBY_PARKING_CLICKED from the end-trip scan screen, unlike
     * FIND_PARKING_CLICKED, which goes out under ON_TRIP.
     */
    fun trackFindNearbyParkingClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.END_TRIP_SCAN.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.END_TRIP_SCAN.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.FIND_NEARBY_PARKING_CLICKED, params, attrs)
    }

    /**
     * Flashlight on and off are separate events rather than one event with a flag, so each toggle
     * direction is counted on its own.
     */
    fun trackFlashlightOnClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.END_TRIP_SCAN.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.END_TRIP_SCAN.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.FLASHLIGHT_ON_CLICKED, params, attrs)
    }

    /**
     * This is the off counterpart of trackFlashlightOnClicked, with the same END_TRIP_SCAN
     * payload.
     */
    fun trackFlashlightOffClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.END_TRIP_SCAN.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.END_TRIP_SCAN.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.FLASHLIGHT_OFF_CLICKED, params, attrs)
    }

    /**
     * This sends QR_CODE_DETECTED and may be followed by trackQrCodeScanSuccess or
     * trackQrCodeErrorAppears, which share this payload.
     */
    fun trackQrCodeDetected(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.END_TRIP_SCAN.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.END_TRIP_SCAN.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.QR_CODE_DETECTED, params, attrs)
    }

    /**
     * This sends the successful end-trip QR scan under END_TRIP_SCAN, distinct from SCAN_SUCCESS
     * sent under SCOOTER_DETAIL.
     */
    fun trackQrCodeScanSuccess(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.END_TRIP_SCAN.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.END_TRIP_SCAN.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.QR_CODE_SCAN_SUCCESS, params, attrs)
    }

    /**
     * This sends the QR error notice under END_TRIP_SCAN with TRIP_ID only; no error detail is
     * passed.
     */
    fun trackQrCodeErrorAppears(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.END_TRIP_SCAN.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.END_TRIP_SCAN.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.QR_CODE_ERROR_APPEARS, params, attrs)
    }

    /**
     * This sends END_TRIP_STARTED with the END_TRIP_SCAN payload; the failure methods below share
     * it.
     */
    fun trackEndTripStarted(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.END_TRIP_SCAN.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.END_TRIP_SCAN.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.END_TRIP_STARTED, params, attrs)
    }

    /**
     * This is the first of three end-trip failure methods that each send only statename and
     * TRIP_ID.
     */
    fun trackEndTripFailedNearbyParkingClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.END_TRIP_SCAN.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.END_TRIP_SCAN.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.END_TRIP_FAILED_NEARBY_PARKING_CLICKED, params, attrs)
    }

    /**
     * This sends the help tap from the end-trip failure view under END_TRIP_SCAN.
     */
    fun trackEndTripFailedHelpClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.END_TRIP_SCAN.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.END_TRIP_SCAN.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.END_TRIP_FAILED_HELP_CLICKED, params, attrs)
    }

    /**
     * This sends the retry tap from the end-trip failure view under END_TRIP_SCAN.
     */
    fun trackEndTripFailedRetryClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.END_TRIP_SCAN.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.END_TRIP_SCAN.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.END_TRIP_FAILED_RETRY_CLICKED, params, attrs)
    }

    /**
     * This sends TRIP_ENDED under TRIP_SUMMARY, the first of the trip summary methods.
     */
    fun trackTripEnded(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.TRIP_SUMMARY.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.TRIP_SUMMARY.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.TRIP_ENDED, params, attrs)
    }

    /**
     * This sends END_TRIP_ENDED under END_TRIP_SCAN, so it is reported on a different screen from
     * trackTripEnded's TRIP_ENDED.
     */
    fun trackEndTripEnded(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.END_TRIP_SCAN.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.END_TRIP_SCAN.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.END_TRIP_ENDED, params, attrs)
    }

    /**
     * The rating is sent as given; no range check, such as 1 to 5, is applied, and a null rating
     * is stored as null.
     */
    fun trackFeedbackStarClicked(tripId: Long?, rating: Int?) {
        val params = baseParams()
        params["statename"] = ScreenState.TRIP_SUMMARY.label
        params["TRIP_ID"] = tripId
        params["FEEDBACK_RATING"] = rating

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.TRIP_SUMMARY.label)
        attrs.custom("FEEDBACK_RATING", rating)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.FEEDBACK_STAR_CLICKED, params, attrs)
    }

    /**
     * One call is made per tag tap, and the tag text goes out as TAG under TRIP_SUMMARY.
     */
    fun trackFeedbackTagClicked(tripId: Long?, tag: String?) {
        val params = baseParams()
        params["statename"] = ScreenState.TRIP_SUMMARY.label
        params["TRIP_ID"] = tripId
        params["TAG"] = tag

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.TRIP_SUMMARY.label)
        attrs.custom("TAG", tag)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.FEEDBACK_TAG_CLICKED, params, attrs)
    }

    /**
     * This sends rating and tag together in one event; each may be null and is stored under its
     * key unchanged.
     */
    fun trackFeedbackSubmitted(tripId: Long?, rating: Int?, tag: String?) {
        val params = baseParams()
        params["statename"] = ScreenState.TRIP_SUMMARY.label
        params["TRIP_ID"] = tripId
        params["FEEDBACK_RATING"] = rating
        params["TAG"] = tag

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.TRIP_SUMMARY.label)
        attrs.custom("FEEDBACK_RATING", rating)
        attrs.custom("TRIP_ID", tripId)
        attrs.custom("TAG", tag)
        sendEvent(ScribeEvent.FEEDBACK_SUBMITTED, params, attrs)
    }

    /**
     * This sends the ad card tap from the trip summary with TRIP_ID only.
     */
    fun trackAdCardClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.TRIP_SUMMARY.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.TRIP_SUMMARY.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.AD_CARD_CLICKED, params, attrs)
    }

    /**
     * PAYMENT_SUCCESS and PAYMENT_FAILED both go out under TRIP_SUMMARY with TRIP_ID, so outcomes
     * are split by event, not by state.
     */
    fun trackPaymentSuccess(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.TRIP_SUMMARY.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.TRIP_SUMMARY.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.PAYMENT_SUCCESS, params, attrs)
    }

    /**
     * This uses ScribeEvent.PAYMENT_FAILED while statename stays TRIP_SUMMARY, not
     * ScreenState.PAYMENT_FAILED.
     */
    fun trackPaymentFailed(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.TRIP_SUMMARY.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.TRIP_SUMMARY.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.PAYMENT_FAILED, params, attrs)
    }

    /**
     * This sends the retry tap after a payment failure with the TRIP_SUMMARY payload.
     */
    fun trackRetryPaymentClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.TRIP_SUMMARY.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.TRIP_SUMMARY.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.RETRY_PAYMENT_CLICKED, params, attrs)
    }

    /**
     * This sends the tap to change payment method with the same TRIP_SUMMARY payload as the retry
     * tap.
     */
    fun trackChangePaymentMethodClicked(tripId: Long?) {
        val params = baseParams()
        params["statename"] = ScreenState.TRIP_SUMMARY.label
        params["TRIP_ID"] = tripId

        val attrs = baseAttributes()
        attrs.custom("statename", ScreenState.TRIP_SUMMARY.label)
        attrs.custom("TRIP_ID", tripId)
        sendEvent(ScribeEvent.CHANGE_PAYMENT_METHOD_CLICKED, params, attrs)
    }


    /**
     * This catch-all takes a caller state and ten optional fields and always sends DEFAULT. Every
     * field is written even when null, so the Leanplum map always holds all ten keys plus
     * statename and the base fields.
     */
    fun trackDefaultEvent(
        state: ScreenState,
        scooterId: String?,
        duration: Int?,
        startTime: Double?,
        tripId: Long?,
        tripFare: String?,
        penaltyFee: String?,
        paymentMethod: Int?,
        feePaymentMethod: Int?,
        eventParameter1: String?,
        eventParameter2: String?
    ) {
        val params = baseParams()
        params["statename"] = state.label
        params["SCOOTER_ID"] = scooterId
        params["DURATION"] = duration
        // startTime is a Double and duration an Int; both are sent as given, with no conversion or
        // check between them.
        params["START_TIME"] = startTime
        params["TRIP_ID"] = tripId
        params["TRIP_FARE"] = tripFare
        params["PENALTY_FEE"] = penaltyFee
        // Both payment methods are Int codes passed through unchanged; nothing here maps them to
        // names.
        params["PAYMENT_METHOD"] = paymentMethod
        params["FEE_PAYMENT_METHOD"] = feePaymentMethod
        params["EVENT_PARAMETER_1"] = eventParameter1
        params["EVENT_PARAMETER_2"] = eventParameter2

        val attrs = baseAttributes()
        attrs.custom("statename", state.label)
        attrs.custom("SCOOTER_ID", scooterId)
        attrs.custom("DURATION", duration)
        attrs.custom("START_TIME", startTime)
        attrs.custom("TRIP_ID", tripId)
        attrs.custom("TRIP_FARE", tripFare)
        attrs.custom("PENALTY_FEE", penaltyFee)
        attrs.custom("PAYMENT_METHOD", paymentMethod)
        attrs.custom("FEE_PAYMENT_METHOD", feePaymentMethod)
        attrs.custom("EVENT_PARAMETER_1", eventParameter1)
        attrs.custom("EVENT_PARAMETER_2", eventParameter2)

        sendEvent(ScribeEvent.DEFAULT, params, attrs)
    }

    /**
     * @return baseParams including; timestamp, vertical, app, location, country.code
     */
    private fun baseParams(): MutableMap<String, Any?> {
        // A new HashMap is made on every call, so no event's map is shared with another, and
        // HashMap accepts the null values that track methods store.
        val params: HashMap<String, Any?> = HashMap()
        // The timestamp is read here and again in baseAttributes, so the Leanplum and Scribe
        // copies of one event can differ by the time between the two calls.
        params["timestamp"] = System.currentTimeMillis()
        params["vertical"] = "wheels"
        params["app"] = "wheels.standalone"
        // location is added only when NavigationHelper has a last location. The value is latitude,
        // a comma and longitude, so 1.35 and 103.82 give "1.35,103.82".
        if (NavigationHelper.lastLocation != null) {
            val location = NavigationHelper.lastLocation
            params["location"] =
                "" + location?.latitude + "," + location?.longitude
        }
        // TextUtils.isEmpty is true for both null and "", so country.code is left out in either
        // case rather than sent blank.
        if (!TextUtils.isEmpty(NavigationHelper.countryCode)) {
            params["country.code"] = NavigationHelper.countryCode
        }
        // The map is returned as mutable so each track method can add statename and its own keys
        // before sending.
        return params
    }

    /**
     * This mirrors baseParams key for key with the same conditions, so a base field added to one
     * must be added to the other to keep the Leanplum and Scribe payloads matching.
     */
    private fun baseAttributes(): ScribeAttributeBuilder {
        val attrs = ScribeAttributeBuilder()
        attrs.custom("timestamp", System.currentTimeMillis())
        attrs.custom("vertical", "wheels")
        attrs.custom("app", "wheels.standalone")
        // The location string has the same format as in baseParams, latitude, a comma, then
        // longitude, and is added only when a last location exists.
        if (NavigationHelper.lastLocation != null) {
            val location = NavigationHelper.lastLocation
            attrs.custom(
                "location",
                "" + location?.latitude + "," + location?.longitude
            )
        }
        if (!TextUtils.isEmpty(NavigationHelper.countryCode)) {
            attrs.custom("country.code", NavigationHelper.countryCode)
        }
        return attrs
    }

    /**
     * Leanplum.track runs first and outside the try, so only the Scribe send is guarded. If scribe
     * is null, the safe call skips the Scribe send without any error.
     */
    private fun sendEvent(event: ScribeEvent, params: MutableMap<String, Any?>, attrs: ScribeAttributeBuilder) {
        // The same "leanplum."-prefixed name is used for the Scribe send below, so both systems
        // record identical event names.
        Leanplum.track("leanplum.${event.label}", params)
        try {
            (GCApplication.getInstance() as GCApplication).scribe?.track("leanplum.${event.label}", attrs)
        } catch (e: Throwable) {
            // A Throwable from the Scribe path is printed and dropped, so the caller continues and
            // the Leanplum event already sent stays recorded.
            e.printStackTrace()
        }

    }

}
