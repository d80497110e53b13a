/*
 * Shows the payment-method setup screen, which has two actions wired in onCreate. The title bar's
 * left button logs a back event and goes back. The tv_to_grab text logs a click and passes control
 * to GrabPayHelper.openGrabPay.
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

class GCAddPaymentMethodActivity : BaseLoadingActivity() {
    companion object {
        /**
         * Takes any Context, not just an Activity, and records the screen-loaded event before
         * starting the screen.
         */
        fun start(activity: Context) {
            WheelsAnalytics.trackEventWithState(WheelsAnalytics.ScribeEvent.SCREEN_LOADED, WheelsAnalytics.ScreenState.SETUP_PAYMENT_METHOD)
            activity.startActivity(Intent(activity, GCAddPaymentMethodActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_payment_method)
        findViewById<GCTitleBar>(AppResourceIds.ViewIds.title_bar).setOnTitleItemActionListener(object : GCTitleBar.TitleItemActionListener {
            override fun onTitleItemAction(view: View?, tag: String?) {
                // The title bar reports its items by tag string; any tag other than "tag_btn_left"
                // is ignored.
                when (tag) {
                    "tag_btn_left" -> {
                        WheelsAnalytics.trackEventWithState(WheelsAnalytics.ScribeEvent.BACK_CLICKED, WheelsAnalytics.ScreenState.SETUP_PAYMENT_METHOD)
                        onBackPressed()
                    }
                }
            }
        })

        findViewById<GCFontTextView>(AppResourceIds.ViewIds.tv_to_grab)
                .setOnClickListener {
                    // The event is logged before the hand-off, so it is recorded even if opening
                    // the app fails.
                    WheelsAnalytics.trackEventWithState(WheelsAnalytics.ScribeEvent.GO_TO_GRAB_APP_CLICKED, WheelsAnalytics.ScreenState.SETUP_PAYMENT_METHOD)
                    GrabPayHelper.openGrabPay(this@GCAddPaymentMethodActivity)
                }
    }
}
