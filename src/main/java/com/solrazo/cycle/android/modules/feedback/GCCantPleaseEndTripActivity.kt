/*
 * Shows a help screen for a trip that cannot be ended, where the whole description opens a
 * help-centre web page. The end of the description is underlined in an accent colour. The span's
 * own click handler is empty, so the only click behaviour comes from the listener on the text
 * view. `launch` starts the screen with no extras, and `onCreate` must inflate the layout before
 * `setupViews`, because the synthetic view properties read from that layout.
 */
package com.solrazo.cycle.android.modules.feedback

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.style.ClickableSpan
import android.view.View
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.activity.BaseLoadingActivity
import com.solrazo.cycle.android.modules.other.GCWebpageActivity
import com.solrazo.cycle.android.span.createUnderlineLinkSpan
import com.solrazo.wheels.R
import kotlinx.android.synthetic.main.activity_cant_please_end_trip.*

class GCCantPleaseEndTripActivity : BaseLoadingActivity() {

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, GCCantPleaseEndTripActivity::class.java))
        }
    }

    // Only styles the link text; clicks are handled by the whole text view
    private val clickableSpan = object : ClickableSpan() {

        override fun onClick(widget: View) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cant_please_end_trip)
        setupViews()
    }

    private fun setupViews() {
        // The toolbar arrow acts like the system back key. The span below covers indices from
        // length-26 to length, so in a 100-character description characters 74 to 99 are styled.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Highlights the last 26 characters of the description
        tv_des_content.text = createUnderlineLinkSpan(tv_des_content.text.toString(),
                Color.parseColor("#3ec9e3"),
                tv_des_content.text.length - 26,
                tv_des_content.text.length, clickableSpan)
        // A tap anywhere on the description opens the help centre and passes the END_TRIP_SCAN
        // screen label along with the URL.
        tv_des_content.setOnClickListener {
            GCWebpageActivity.startHelpCentre(this,
                    "https://help.ridehub.example/hc/en-sg/360002064607?view=bikes",
                    WheelsAnalytics.ScreenState.END_TRIP_SCAN.label)
        }

    }

}
