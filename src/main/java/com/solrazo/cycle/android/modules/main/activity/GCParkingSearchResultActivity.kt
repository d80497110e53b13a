/*
 * Shows parking search results on the shared main map layout, reusing MainActivity and hiding the
 * main screen's own controls. Callers open it through start, which stores optional coordinates and
 * a place name in the intent. onLocationChanged reads them back to centre the map and call
 * fetchBikes, and uses the device fix when either coordinate is zero or missing. In onCreate,
 * OrderStateReceiver.state sets the bottom button: an end-trip dialog for states 1 and 99,
 * otherwise a scan button that opens onboarding or the unlock screen. onResume undoes the
 * onboarding swap.
 */
package com.solrazo.cycle.android.modules.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.activity.MainActivity
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity
import com.solrazo.cycle.android.libcommon.config.ConfigManager
import com.solrazo.cycle.android.libcommon.user.UserInfoManager
import com.solrazo.cycle.android.location.NavigationHelper
import com.solrazo.cycle.android.location.NavigationHelper.LatLng
import com.solrazo.cycle.android.modules.main.OrderStateReceiver
import com.solrazo.cycle.android.modules.unlock.activity.GCUnlockActivity
import com.solrazo.wheels.R
import com.leanplum.Leanplum

/**
 * 搜索结果页面
 */
class GCParkingSearchResultActivity : MainActivity() {
    companion object {
        /**
         * A null argument leaves its extra out, and onLocationChanged reads a missing coordinate
         * as 0.0, the same as an explicit zero.
         */
        fun start(context: Context, latitude: Double?, longitude: Double?, fullText: String? = null) {
            val intent = Intent(context, GCParkingSearchResultActivity::class.java)
            latitude?.let { intent.putExtra("latitude", it) }
            longitude?.let { intent.putExtra("longitude", it) }
            fullText?.let { intent.putExtra("fullText", fullText) }
            context.startActivity(intent)
        }
    }

    /**
     * The main screen layout is reused, so onCreate has to hide the views that do not belong on
     * this screen.
     */
    override val layoutResId = R.layout.layout_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rlTitle.visibility = View.VISIBLE
        ivTitleBack.visibility = View.VISIBLE
        tvTitle.visibility = View.VISIBLE
        tvSubtitle.visibility = View.VISIBLE
        rlUserEducation.visibility = View.GONE
        ivPin.visibility = View.GONE
        flBottom.visibility = View.GONE
        clRequest.visibility = View.GONE
        ivLocation.visibility = View.INVISIBLE

        llAction.visibility = View.VISIBLE

        // The state is read here only once, so the button label and listener stay the same if the
        // order state changes while this screen is open.
        if (OrderStateReceiver.state == 1 || OrderStateReceiver.state == 99) {
            tvAction.text = "End Trip"
            llAction.setOnClickListener {
                WheelsAnalytics.instance.trackEndTripClicked(WheelsAnalytics.ScreenState.SEARCH_RESULTS, OrderStateReceiver.order?.id)
                GCCommonDialogActivity.showTwoButtonDialog(this, R.drawable.main_end, "Scan Parking QR code to end Trip",
                        "Remember to:\n\n1. Leave scooter in a GrabWheels parking spot\n2. Flip down your kickstand",
                        "Back", "Scan to End trip", false, 3)
            }
        } else {
            ivScan.visibility = View.VISIBLE
            tvAction.text = "Scan"
            // In states 2 and -1 the button only looks disabled. The listener is still attached
            // and checks the state again when tapped, so a tap then does nothing.
            if (OrderStateReceiver.state == 2 || OrderStateReceiver.state == -1) {
                llAction.setBackgroundResource(R.drawable.bg_common_button_disabled)
            } else {
                llAction.setBackgroundResource(R.drawable.bg_common_button_enabled)
            }
            llAction.setOnClickListener {
                if (OrderStateReceiver.state != 2 && OrderStateReceiver.state != -1) {
                    WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.SCAN_CLICKED, WheelsAnalytics.ScreenState.SEARCH_RESULTS)
                    val userInfo = UserInfoManager.getInstance().userInfo
                    userInfo?.let {
                        // Top-up onboarding needs packageStatus other than 1, paymentType 1 and a
                        // balance that parses to exactly zero. For example, "0.00" gives 0f and
                        // shows onboarding, while "5" falls through to the later branches. A
                        // balance that is not a number makes parseFloat throw.
                        if (userInfo.packageStatus != 1 && userInfo.paymentType == 1 && !TextUtils.isEmpty(userInfo.balance)
                                && java.lang.Float.parseFloat(userInfo.balance) == 0f) {
                            flBottom.visibility = View.VISIBLE
                            flBottom.startAnimation(mainFadeIn)
                            clOnboarding.visibility = View.VISIBLE
                            clOnboarding.startAnimation(mainFadeIn)
                            // The country code "ID" selects the _ovo strings, and every other code
                            // selects the _topup strings.
                            if (NavigationHelper.countryCode == "ID") {
                                tvOnboardingTitle.setText(R.string.main_onboarding_title_ovo)
                                tvOnboardingContent.setText(R.string.main_onboarding_content_ovo)
                                tvOnboardingSetup.setText(R.string.main_onboarding_setup_ovo)
                            } else {
                                tvOnboardingTitle.setText(R.string.main_onboarding_title_topup)
                                tvOnboardingContent.setText(R.string.main_onboarding_content_topup)
                                tvOnboardingSetup.setText(R.string.main_onboarding_setup_topup)
                            }
                            // The action button is hidden while onboarding is shown, and onResume
                            // brings it back.
                            llAction.visibility = View.GONE
                            llAction.startAnimation(mainFadeOut)
                        } else if (userInfo.packageStatus != 1 && userInfo.paymentType == 4) {
                            flBottom.visibility = View.VISIBLE
                            flBottom.startAnimation(mainFadeIn)
                            clOnboarding.visibility = View.VISIBLE
                            clOnboarding.startAnimation(mainFadeIn)
                            tvOnboardingTitle.setText(R.string.main_onboarding_title)
                            tvOnboardingContent.setText(R.string.main_onboarding_content)
                            tvOnboardingSetup.setText(R.string.main_onboarding_setup)
                            llAction.visibility = View.GONE
                            llAction.startAnimation(mainFadeOut)
                        } else {
                            // With no last location, requestLocation is called and nothing is
                            // launched on this tap, so the unlock screen opens only on a later
                            // tap.
                            NavigationHelper.lastLocation?.let {
                                Leanplum.advanceTo(WheelsAnalytics.ScreenState.UNLOCK_SCAN.label)
                                // offer and redemptionId are read from the base class state at
                                // click time.
                                GCUnlockActivity.launch(this@GCParkingSearchResultActivity, 0, offer?.id, redemptionId,
                                        offer?.promoCodeUUID)
                            } ?: requestLocation()
                        }
                    }
                }
            }
        }

        showLoading("Loading...")
    }

    override fun onResume() {
        super.onResume()
        // If onboarding is visible when the activity resumes, it reverses the click branch: it
        // fades out the bottom panel and onboarding and fades the action button back in.
        if (clOnboarding.visibility == View.VISIBLE) {
            flBottom.visibility = View.GONE
            flBottom.startAnimation(mainFadeOut)
            clOnboarding.visibility = View.GONE
            clOnboarding.startAnimation(mainFadeOut)
            llAction.visibility = View.VISIBLE
            llAction.startAnimation(mainFadeIn)
        }
    }

    override fun onCenterChanged(visualCenter: LatLng) {
        // Moving the map center does not trigger a new search on this screen.
    }


    override fun onLocationChanged(coord: LatLng) {
        // For states 3 and 2 this block runs once per activity instance. isInitialFetch is cleared
        // before fetching, so later location updates do not fetch again.
        if ((OrderStateReceiver.state == 3 || OrderStateReceiver.state == 2)
                && isInitialFetch) {
            isInitialFetch = false
            // Zero counts as absent. A search passed with latitude 0.0 therefore ignores the given
            // point and falls back to the device location.
            if (intent.getDoubleExtra("latitude", 0.0) != 0.0 && intent.getDoubleExtra("longitude", 0.0) != 0.0) {
                if (!TextUtils.isEmpty(intent.getStringExtra("fullText"))) {
                    val fullText = intent.getStringExtra("fullText")
                    tvSubtitle.text = "Near $fullText"
                }
                gwMap.centerOn(LatLng(intent.getDoubleExtra("latitude", 0.0), intent.getDoubleExtra("longitude", 0.0)))
                // fetchBikes takes longitude before latitude. The last flag is true only in the
                // device-location branch, and the second flag is true only in the 1/99 branch
                // below.
                fetchBikes(intent.getDoubleExtra("longitude", 0.0), intent.getDoubleExtra("latitude", 0.0), false, false, false)
            } else {
                // With no searched point there is no place name, so the title changes and the
                // subtitle keeps its layout value.
                tvTitle.text = "Nearest Parking Spot"
                gwMap.centerOn(LatLng(coord.latitude, coord.longitude))
                fetchBikes(coord.longitude, coord.latitude, false, false, true)
            }
        }
        // There is no isInitialFetch guard here. Instead, elapsed milliseconds since
        // lastUpdateTime must exceed readTimeout. For example, with readTimeout 10000, updates 4 s
        // and 8 s after the last fetch are skipped, and one at 12 s fetches again. Because
        // lastUpdateTime starts from the base class value, the first update may fetch straight
        // away.
        if (OrderStateReceiver.state == 1 || OrderStateReceiver.state == 99) {
            if (System.currentTimeMillis() - lastUpdateTime > ConfigManager.getInstance().readTimeout) {
                if (intent.getDoubleExtra("latitude", 0.0) != 0.0 && intent.getDoubleExtra("longitude", 0.0) != 0.0) {
                    if (!TextUtils.isEmpty(intent.getStringExtra("fullText"))) {
                        val fullText = intent.getStringExtra("fullText")
                        tvSubtitle.text = "Near $fullText"
                    }
                    gwMap.centerOn(LatLng(intent.getDoubleExtra("latitude", 0.0), intent.getDoubleExtra("longitude", 0.0)))
                    fetchBikes(intent.getDoubleExtra("longitude", 0.0), intent.getDoubleExtra("latitude", 0.0), false, true, false)
                } else {
                    tvTitle.text = "Nearest Parking Spot"
                    gwMap.centerOn(LatLng(coord.latitude, coord.longitude))
                    fetchBikes(coord.longitude, coord.latitude, false, true, true)
                }
                // The time is reset only after a fetch, so the interval is measured from the last
                // fetch, not from the last location update.
                lastUpdateTime = System.currentTimeMillis()
            }
        }
    }
}
