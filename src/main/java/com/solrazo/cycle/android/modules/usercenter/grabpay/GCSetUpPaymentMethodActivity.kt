/*
 * Shows a screen asking the user to set up a payment method, and hands off to
 * GrabPayHelper.openGrabPay when the link text is tapped. Callers launch it through the companion
 * start(), which logs a screen-loaded event first. onCreate wires the title bar's back action and
 * the link. Each of these actions logs an analytics event tagged with the same screen state before
 * it runs.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.solrazo.cycle.android.AppResourceIds
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.activity.BaseLoadingActivity
import com.solrazo.cycle.android.libcommon.widget.GCTitleBar
import com.solrazo.cycle.android.widget.GCFontTextView
import com.solrazo.wheels.R

/**
 * Activity to show setup payment method.
 *
 */
class GCSetUpPaymentMethodActivity : BaseLoadingActivity() {

    companion object {
        fun start(activity: Context) {
            // The screen-loaded event is logged here, not in onCreate, so recreating the activity
            // does not log it a second time.
            WheelsAnalytics.trackEventWithState(WheelsAnalytics.ScribeEvent.SCREEN_LOADED, WheelsAnalytics.ScreenState.SETUP_PAYMENT_METHOD)
            activity.startActivity(Intent(activity, GCSetUpPaymentMethodActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_up_payment)
        findViewById<GCTitleBar>(AppResourceIds.ViewIds.title_bar).setOnTitleItemActionListener(object : GCTitleBar.TitleItemActionListener {
            override fun onTitleItemAction(view: View?, tag: String?) {
                // Only the left title item is handled; taps on any other tag are ignored.
                if (tag == "tag_btn_left") {
                    WheelsAnalytics.trackEventWithState(WheelsAnalytics.ScribeEvent.BACK_CLICKED, WheelsAnalytics.ScreenState.SETUP_PAYMENT_METHOD)
                    onBackPressed()
                }
            }
        })

        findViewById<GCFontTextView>(AppResourceIds.ViewIds.tv_to_grab).setOnClickListener {
            WheelsAnalytics.trackEventWithState(WheelsAnalytics.ScribeEvent.GO_TO_GRAB_APP_CLICKED, WheelsAnalytics.ScreenState.SETUP_PAYMENT_METHOD)
            GrabPayHelper.openGrabPay(this)
        }
    }
}
