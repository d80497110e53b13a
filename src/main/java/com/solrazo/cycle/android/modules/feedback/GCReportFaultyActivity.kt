package com.solrazo.cycle.android.modules.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.bean.GCOrderBean
import com.solrazo.wheels.R
import kotlinx.android.synthetic.main.activity_report_illegally_parked.*
import java.io.File

/**
 * The faulty-scooter report that the help centre opens: the illegal-parking form with its own title
 * and feedback type. Opened with the rider's order, it starts with that order's scooter id.
 */
class GCReportFaultyActivity : GCReportIllegallyParkedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tv_title.setText(R.string.help_faulty)
        et_desc.setHint(R.string.report_faulty_desc_hint)
        (intent.getSerializableExtra("extra_order_bran") as GCOrderBean?)?.bikeNo?.let { et_scooter_no.setText(it) }
    }

    override fun submit() {
        submitted = true
        val pictures = ArrayList<String>()
        for (i in 0 until ll_pic_container.childCount - 1) {
            pictures.add((ll_pic_container.getChildAt(i).tag as File).absolutePath)
        }
        submitReport(1, et_scooter_no.text.toString(), null, pictures, et_desc.text.toString())
    }

    companion object {
        fun startWithOrder(context: Context, order: GCOrderBean?) {
            WheelsAnalytics.trackEventWithState(WheelsAnalytics.ScribeEvent.SCREEN_LOADED, WheelsAnalytics.ScreenState.REPORT_FAULTY_SCOOTER)
            val intent = Intent(context, GCReportFaultyActivity::class.java)
            intent.putExtra("extra_order_bran", order)
            context.startActivity(intent)
        }
    }
}
