/*
 * Collects where the bike is and what went wrong, then asks the server to end the current trip
 * through the help centre. Each edit runs `validateInputs`, which restyles the end-trip button.
 * Red hints appear only after the button has been tapped once. A successful request registers a
 * local broadcast receiver that waits for an order update. The update then either shows a success
 * panel and finishes after 3 seconds, or shows an error dialog. `onDestroy` cancels the request
 * group, the delayed finish and any receiver still registered.
 */
package com.solrazo.cycle.android.modules.feedback

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.content.res.ResourcesCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.activity.BaseLoadingActivity
import com.solrazo.cycle.android.bean.GCOrderBean
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity
import com.solrazo.cycle.android.libcommon.user.UserInfoManager
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.libcommon.utils.FontManager
import com.solrazo.cycle.android.libcommon.utils.ToastUtils
import com.solrazo.cycle.android.modules.main.OrderStateReceiver
import com.solrazo.cycle.android.modules.other.GCWebpageActivity
import com.solrazo.cycle.android.request.EndTripByHelpCenterRequest
import com.solrazo.cycle.android.span.BikeIssueType
import com.solrazo.wheels.R
import kotlinx.android.synthetic.main.activity_please_end_trip.*

class GCPleaseEndTripActivity : BaseLoadingActivity(), View.OnClickListener {

    // False until the end-trip button is first tapped and never reset. From then on, every edit
    // updates the error hints live.
    private var endTripRequested = false

    // Non-null exactly while registered with LocalBroadcastManager. It is set only in the success
    // callback and cleared by `unregisterStateReceiver`.
    private var stateReceiver: StateReceiver? = null

    companion object {
        /**
         * Passes no extras; the screen reads the order from `OrderStateReceiver.order` at submit
         * time.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, GCPleaseEndTripActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_please_end_trip)
        setupViews()
    }

    private fun setupViews() {
        tv_title.typeface = FontManager.getSanomatMedium()
        tv_des_content.typeface = FontManager.getSanomatRegular()
        tv_address.typeface = FontManager.getSanomatMedium()
        et_address.typeface = FontManager.getSanomatRegular()
        tv_face_problem.typeface = FontManager.getSanomatMedium()
        et_face_problem.typeface = FontManager.getSanomatRegular()
        tv_desc_count.typeface = FontManager.getSanomatRegular()
        btn_end_trip.typeface = FontManager.getSanomatRegular()
        tv_msg_alert.typeface = FontManager.getSanomatMedium()
        tv_alert.typeface = FontManager.getSanomatRegular()

        toolbar.setNavigationOnClickListener { onBackPressed() }
        // The next link and the end-trip button both go through `onClick`, which tells them apart
        // by view id.
        tv_next.setOnClickListener(this)
        // Clearing the text fires the address watcher, which hides this icon and re-runs
        // validation.
        iv_delete_address.setOnClickListener { et_address.setText("") }
        btn_end_trip.setOnClickListener(this)
        // INVISIBLE rather than GONE keeps the icon's space, so the field does not shift while
        // typing.
        et_address.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if ((s?.length ?: 0) == 0) {
                    iv_delete_address.visibility = View.INVISIBLE
                } else {
                    iv_delete_address.visibility = View.VISIBLE
                }
                // Reads both fields from the views instead of `s`, because the check always needs
                // both values.
                validateInputs(et_address.text?.toString(), et_face_problem.text?.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        et_face_problem.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val count = s?.length ?: 0
                // Shows the length against 300, for example 12 characters gives "12/300". No limit
                // is enforced in this code.
                tv_desc_count.text = "$count/300"
                validateInputs(et_address.text?.toString(), et_face_problem.text?.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Registered once here; the listener removes itself on its first call.
        frame.viewTreeObserver.addOnGlobalLayoutListener(keyboardLayoutListener)
    }

    /**
     * Updates the button state and, once ending the trip was requested, the error hints.
     * Returns false only if ending was requested and a field is blank.
     */
    private fun validateInputs(addr: String?, problem: String?): Boolean {
        var addressValid = false
        var problemValid = false
        // Before the first tap, neither hint is touched, both flags stay false and the method
        // still returns true.
        if (endTripRequested) {
            // Trimming makes whitespace-only input count as blank. A blank address turns the
            // divider red, otherwise it returns to grey.
            if (TextUtils.isEmpty(addr?.trim())) {
                divider.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.color_FF7C6B, theme))
            } else {
                divider.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.color_EBEBEB, theme))
                addressValid = true
            }
            if (TextUtils.isEmpty(problem?.trim())) {
                // The selected state flags the problem box as missing.
                et_face_problem.isSelected = true
            } else {
                et_face_problem.isSelected = false
                problemValid = true
            }
            if (addressValid && problemValid) {
                tv_alert.visibility = View.INVISIBLE
            } else {
                tv_alert.visibility = View.VISIBLE
            }
        }
        // The button's selected look tracks both fields whether or not a tap has happened. For
        // example, address "  " with problem "flat tyre" gives false. `onClick` does not check
        // this state.
        btn_end_trip.isSelected = if (TextUtils.isEmpty(addr?.trim()) || TextUtils.isEmpty(problem?.trim())) {
            false
        } else {
            true
        }
        return !endTripRequested || (addressValid && problemValid)
    }

    private fun submitEndTrip() {
        // Without a current order it returns silently, before any loading is shown.
        val order = OrderStateReceiver.order ?: return
        val address = et_address.text?.toString()
        val problem = et_face_problem.text?.toString()
        // `onClick` sets `endTripRequested` first, so any blank field fails here and reveals its
        // hint.
        if (!validateInputs(address, problem)) {
            return
        }
        // Sends the untrimmed field text; trimming is used only for the blank checks.
        val request = EndTripByHelpCenterRequest(order.id, et_address.text.toString(),
                et_face_problem.text.toString())
        request.setListener(object : ResponseListener() {
            override fun onRawMapSuccess(map: MutableMap<String, String>?) {
                super.onRawMapSuccess(map)
                // Sets the shared order state to 99 locally. The loading overlay stays up until
                // the receiver handles a later broadcast.
                OrderStateReceiver.updateState(99, null, null)
                // The null check stops a repeated success callback from registering a second
                // receiver.
                if (stateReceiver == null) {
                    stateReceiver = StateReceiver()
                    LocalBroadcastManager.getInstance(this@GCPleaseEndTripActivity)
                            .registerReceiver(stateReceiver!!, IntentFilter("com.solrazo.cycle.android.state.update"))
                }
            }

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
                hideLoading()
                // Code 2014 refreshes user info and shows a close/write-to-us dialog with request
                // code 2, which `onActivityResult` handles. Other errors only show a toast.
                if (code == 2014) {
                    UserInfoManager.getInstance().refreshUserInfo()
                    GCCommonDialogActivity.showTwoButtonDialog(this@GCPleaseEndTripActivity,
                            -1,
                            "", message,
                            getString(R.string.close),
                            getString(R.string.write_to_us),
                            false,
                            2
                    )
                } else {
                    ToastUtils.showToast(message)
                }
            }
        })

        showLoading(getString(R.string.ending_your_trip))
        // The tag is this activity's hash code, the same group `onDestroy` cancels, so callbacks
        // do not reach a destroyed screen.
        ApiRequest.sendRequest(request, hashCode().toString())
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_end_trip -> {
                // The flag must be set before `submitEndTrip`, or validation would pass blank
                // fields without showing hints.
                endTripRequested = true
                submitEndTrip()
            }
            R.id.tv_next -> {
                // Closes the screen without sending anything.
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending delayed finish and a state receiver still waiting, so neither runs after
        // destroy.
        frame.removeCallbacks(finishAction)
        unregisterStateReceiver()
        // Cancels any request still in flight under the tag used in `submitEndTrip`.
        ApiRequest.cancelRequestGroup(hashCode().toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both two-button dialogs use request code 2: the 2014 error and the broken, lock-timeout
        // or offline case. Their right button, write to us, opens the help centre. Request code 1
        // from the riding dialog gets no handling here.
        if (requestCode == 2 && resultCode == GCCommonDialogActivity.RESULT_RIGHT) {
            GCWebpageActivity.startHelpCentre(this,
                    "https://help.ridehub.example/hc/en-sg/360002064607?view=bikes",
                    WheelsAnalytics.ScreenState.END_TRIP_SCAN.label)
        }

    }

    // Status 2 or 3 swaps the form for the message panel and finishes after 3000 ms. A riding
    // error shows a one-button dialog, and broken, lock-timeout or offline errors show the
    // two-button dialog. Each of these paths hides loading and unregisters. Any other update
    // leaves loading shown and the receiver registered, waiting for the next broadcast.
    inner class StateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.solrazo.cycle.android.state.update") {
                val order = OrderStateReceiver.order
                if (order is GCOrderBean) {
                    if (order.status == 3 ||
                            order.status == 2) {
                        hideLoading()
                        rl_content.visibility = View.GONE
                        cl_msg.visibility = View.VISIBLE
                        frame.postDelayed(finishAction, 3000)
                        unregisterStateReceiver()
                    } else if (order.endTripErrorCode != 0) {
                        if (order.endTripErrorCode == BikeIssueType.BIKE_IN_RIDING.code) {
                            hideLoading()
                            GCCommonDialogActivity.showSingleButtonDialog(this@GCPleaseEndTripActivity,
                                    -1,
                                    "", order.endTripErrorMsg,
                                    getString(R.string.ok),
                                    true,
                                    true,
                                    1
                            )
                            unregisterStateReceiver()
                        } else if (order.endTripErrorCode == BikeIssueType.BIKE_BROKEN.code ||
                                order.endTripErrorCode == BikeIssueType.LOCK_TIMEOUT.code ||
                                order.endTripErrorCode == BikeIssueType.BIKE_OFFLINE.code) {
                            hideLoading()
                            GCCommonDialogActivity.showTwoButtonDialog(this@GCPleaseEndTripActivity,
                                    -1,
                                    "", order.endTripErrorMsg,
                                    getString(R.string.close),
                                    getString(R.string.write_to_us),
                                    false,
                                    2
                            )
                            unregisterStateReceiver()
                        }
                    }
                }
            }
        }
    }

    // Does nothing when no receiver is registered, so both the receiver paths and `onDestroy` can
    // call it.
    private fun unregisterStateReceiver() {
        if (stateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver!!)
        }
        stateReceiver = null
    }

    // Kept as a field so `onDestroy` can remove this exact Runnable from the frame's queue.
    private val finishAction = Runnable {
        finish()
    }

    // Pushes the form down by the free space left below it in the scroll view
    private val keyboardLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        // With a scroll view 1800 px tall and a container bottom at 1500, the top margin grows by
        // 300, so the form ends at the scroll view's bottom. A container that is already taller is
        // left alone.
        override fun onGlobalLayout() {
            frame.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val scrollViewHeight = scrollView.height
            val containerBottom = ll_container.bottom
            val size = scrollViewHeight - containerBottom
            if (size > 0) {
                val params = ll_container.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin += size
                ll_container.layoutParams = params
            }
        }
    }
}
