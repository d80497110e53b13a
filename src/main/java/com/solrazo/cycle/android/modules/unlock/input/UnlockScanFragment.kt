/*
 * Shows a live QR scanner inside a container view and decides what a decoded code means from the
 * host intent's "FORM_CHANNEL" extra, which selects one of three modes: check-in, end-trip (the
 * popup channel) or the default unlock. The mode sets the layout in initViews, the analytics sent
 * on load, back and flash taps, and where barcodeResult sends the text. The scanner view is
 * rebuilt on every onResume, and restartScanning and handleState(ResumedState) go through that
 * same path. Torch state lives in the host's flashOn, which the torch callbacks write and
 * toggleFlash reads. Every cast assumes the host is GCUnlockActivity.
 */
package com.solrazo.cycle.android.modules.unlock.input

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.zxing.ResultPoint
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.libcommon.utils.DensityUtils
import com.solrazo.cycle.android.libcommon.utils.FontManager
import com.solrazo.cycle.android.libcommon.utils.Logger
import com.solrazo.cycle.android.libcommon.utils.ToastUtils
import com.solrazo.cycle.android.libcommon.widget.GCTitleBar
import com.solrazo.cycle.android.modules.feedback.GCHelpCentreActivity
import com.solrazo.cycle.android.modules.main.OrderStateReceiver
import com.solrazo.cycle.android.modules.main.activity.GCParkingSearchResultActivity
import com.solrazo.cycle.android.modules.unlock.activity.GCUnlockActivity
import com.solrazo.cycle.android.modules.unlock.activity.GCUnlockActivity.FormChannel
import com.solrazo.cycle.android.widget.GCFontTextView
import com.solrazo.wheels.R
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import org.jetbrains.anko.dip

/**
 * The fragment registers itself as the title bar's action listener, the scanner's torch listener
 * and the decode callback, so all three kinds of event come back into this class.
 */
class UnlockScanFragment : Fragment(), GCTitleBar.TitleItemActionListener, DecoratedBarcodeView.TorchListener, BarcodeCallback {

    /**
     * Set by setListener and notified only after a flash tap; when it is null the tap still
     * toggles the torch but nobody is told.
     */
    private var listener: ActionListener? = null

    /**
     * Assigned only in onResume, and only when the host's popup view exists and is not showing;
     * onPause, toggleFlash and handleState all use it, so it must have been built by then.
     */
    private lateinit var barcodeScannerView: DecoratedBarcodeView
    private lateinit var scannerContainer: FrameLayout
    private lateinit var flashText: TextView
    private lateinit var unlockInputText: TextView
    private lateinit var titleBar: GCTitleBar
    private lateinit var findParkingSpotText: GCFontTextView
    private lateinit var endTripText: TextView
    private lateinit var dividerView: View

    /**
     * The right tag tracks the help tap and opens the help centre; the left tag tracks a back tap
     * according to the channel and then hands the press to the activity.
     */
    override fun onTitleItemAction(v: View, clickId: String) {
        when (clickId) {
            "tag_btn_right" -> {
                WheelsAnalytics.instance.trackHelpIconClicked(OrderStateReceiver.order?.id)
                GCHelpCentreActivity.startHelpCentre(activity)
            }
            "tag_btn_left" -> {
                activity?.run {
                    // A missing extra reads as 0, which lands in the else branch unless one of the
                    // FormChannel constants is 0.
                    val formChannel = intent.getIntExtra("FORM_CHANNEL", 0)
                    when(formChannel) {
                        FormChannel.CHECKIN_ACTIVITY -> Unit
                        FormChannel.POPUP_ACTIVITY -> {
                            WheelsAnalytics.instance.trackBackClicked(WheelsAnalytics.ScreenState.END_TRIP_SCAN,
                                    OrderStateReceiver.order?.id)
                        }
                        else -> WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.BACK_CLICKED, WheelsAnalytics.ScreenState.UNLOCK_SCAN)
                    }
                }
                // Runs for every channel, after any tracking.
                activity?.onBackPressed()
            }
        }
    }

    fun setListener(listener: ActionListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_unlock_scan, null)
        initViews(view)
        return view
    }

    private fun initViews(v: View) {

        scannerContainer = v.findViewById(R.id.zxing_barcode_scanner_container)

        flashText = v.findViewById(R.id.tv_flash)
        flashText.typeface = FontManager.getSanomatLight()
        unlockInputText = v.findViewById(R.id.tv_unlock_input)
        findParkingSpotText = v.findViewById(R.id.tv_find_parking_spot)
        endTripText = v.findViewById(R.id.qr_end_trip)
        unlockInputText.typeface = FontManager.getSanomatRegular()
        titleBar = v.findViewById(R.id.title_bar)
        titleBar.setOnTitleItemActionListener(this)

        // Only the popup channel gets the help icon and the parking and end-trip views; check-in
        // only moves the flash label; the default keeps the manual-entry link.
        activity?.run {
            val formChannel = intent.getIntExtra("FORM_CHANNEL", 0)
            // end-trip scan
            if (formChannel == FormChannel.POPUP_ACTIVITY) {
                // This adds the icon that produces the "tag_btn_right" action handled in
                // onTitleItemAction.
                titleBar.setRightButtonDrawable(ResourcesCompat.getDrawable(this@UnlockScanFragment.resources, R.drawable.iv_unlock_help, this@UnlockScanFragment.resources.newTheme()))
                unlockInputText.visibility = View.GONE
                // With unlockInputText gone, flashText is re-anchored 44dp below iv_scan and
                // centred between its left and right edges; the new params replace any constraints
                // set in XML.
                val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                    topToBottom = R.id.iv_scan
                    leftToLeft = R.id.iv_scan
                    rightToRight = R.id.iv_scan
                    topMargin = this@run.dip(44)
                }
                flashText.layoutParams = params
                findParkingSpotText.visibility = View.VISIBLE
                endTripText.visibility = View.VISIBLE
                titleBar.setTitle("")
                findParkingSpotText.setOnClickListener  {
                    WheelsAnalytics.instance.trackFindNearbyParkingClicked(OrderStateReceiver.order?.id)
                    // Inside run, this is the activity, so the parking search starts from it.
                    GCParkingSearchResultActivity.start(this, null, null)
                }
            } else if (formChannel == FormChannel.CHECKIN_ACTIVITY) {
                unlockInputText.visibility = View.GONE
                val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                    topToBottom = R.id.iv_scan
                    leftToLeft = R.id.iv_scan
                    rightToRight = R.id.iv_scan
                    topMargin = this@run.dip(44)
                }
                flashText.layoutParams = params
                titleBar.setTitle("")
            } else {
                // In the default unlock mode, tapping the text switches the host to its
                // manual-entry fragment.
                unlockInputText.setOnClickListener {
                    val formChannel = intent?.getIntExtra("FORM_CHANNEL", 0)
                    // The extra is read again at click time; tracking is skipped only if it is now
                    // the popup or check-in channel.
                    if ((formChannel == null || formChannel != FormChannel.POPUP_ACTIVITY)
                            && (formChannel == null || formChannel != FormChannel.CHECKIN_ACTIVITY)) {
                        WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.ENTER_SCOOTER_ID_CLICKED, WheelsAnalytics.ScreenState.UNLOCK_SCAN)
                    }
                    (activity as GCUnlockActivity).switchFragment("mUnlockInputFragment")
                }
            }
        }
        // The divider is sized to the status bar height, so the title bar sits below it.
        dividerView = v.findViewById(R.id.view3)
        val layoutParams = dividerView.layoutParams
        layoutParams.height = DensityUtils.getStatusBarHeight(activity)
        dividerView.layoutParams = layoutParams
        // Passing true makes toggleFlash send analytics; the listener hears FLASH after the torch
        // call.
        flashText.setOnClickListener {
            toggleFlash(true)
            listener?.onAction(FLASH)
        }
    }

    /**
     * setCompoundDrawables draws nothing without bounds, so the bounds are set to the drawable's
     * minimum size first; if the fragment is detached, res is null and the top icon is cleared.
     */
    private fun setFlashIcon(id: Int) {
        val res = activity?.resources
        val drawable = if (res != null) ResourcesCompat.getDrawable(res, id, null) else null
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        flashText.setCompoundDrawables(null, drawable, null, null)
    }

    /**
     * Sends a screen-load event for every channel except check-in, then rebuilds the scanner.
     * restartScanning reaches this path too, so each restart sends the event again.
     */
    override fun onResume() {
        super.onResume()
        activity?.run {
            val formChannel = intent.getIntExtra("FORM_CHANNEL", 0)
            when(formChannel) {
                FormChannel.CHECKIN_ACTIVITY -> {}
                FormChannel.POPUP_ACTIVITY -> {
                    WheelsAnalytics.instance.trackEndTripScanLoaded(OrderStateReceiver.order?.id)
                }
                else -> WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.SCREEN_LOADED, WheelsAnalytics.ScreenState.UNLOCK_SCAN)
            }
        }
        activity?.let {
            val activity = it as GCUnlockActivity
            // Comparing to false means that a null unlockPopupView makes the whole expression
            // null, and no scanner is built.
            if (activity.unlockPopupView?.isShowing() == false) {
                // The old scanner is removed first, so repeated restarts never stack scanner
                // views.
                scannerContainer.removeAllViews()

                barcodeScannerView = activity.layoutInflater.inflate(R.layout.scan, null) as DecoratedBarcodeView
                barcodeScannerView.setTorchListener(this)
                scannerContainer.addView(barcodeScannerView)
                barcodeScannerView.resume()
                // The new view is set to the torch state held by the activity, so the flash
                // carries over across restarts.
                if (activity.flashOn) {
                    barcodeScannerView.setTorchOn()
                }
                // decodeSingle delivers one result; getting another needs a rebuild through
                // restartScanning.
                barcodeScannerView.decodeSingle(this)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // This needs barcodeScannerView to have been assigned in an earlier onResume.
        barcodeScannerView.pause()
    }

    /**
     * isClicked only decides whether analytics are sent; calls made from code keep the default
     * false. The icon and label change at once, while flashOn changes only when the torch callback
     * arrives.
     */
    fun toggleFlash(isClicked: Boolean = false) {
        // The activity's flashOn is the source of truth, and this flips it. The stored value is
        // updated only through onTorchOn and onTorchOff, not here.
        val isOn = (activity as GCUnlockActivity).flashOn
        if (!isOn) {
            if (isClicked) {
                activity?.run {
                    val formChannel = intent.getIntExtra("FORM_CHANNEL", 0)
                    when(formChannel) {
                        FormChannel.CHECKIN_ACTIVITY -> {}
                        FormChannel.POPUP_ACTIVITY -> {
                            WheelsAnalytics.instance.trackFlashlightOnClicked(OrderStateReceiver.order?.id)
                        }
                        else -> WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.FLASHLIGHT_ON_CLICKED, WheelsAnalytics.ScreenState.UNLOCK_SCAN)
                    }
                }

            }
            barcodeScannerView.setTorchOn()
            setFlashIcon(R.drawable.unlock_scan_flash_on)
            // The label names what the next tap will do.
            flashText.text = getString(R.string.tap_to_turn_off)
        } else {
            if (isClicked) {
                activity?.run {
                    val formChannel = intent.getIntExtra("FORM_CHANNEL", 0)
                    when(formChannel) {
                        FormChannel.CHECKIN_ACTIVITY -> {}
                        FormChannel.POPUP_ACTIVITY -> {
                            WheelsAnalytics.instance.trackFlashlightOffClicked(OrderStateReceiver.order?.id)
                        }
                        else -> WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.FLASHLIGHT_OFF_CLICKED, WheelsAnalytics.ScreenState.UNLOCK_SCAN)
                    }
                }
            }

            barcodeScannerView.setTorchOff()
            setFlashIcon(R.drawable.unlock_scan_flash_off)
            flashText.text = getString(R.string.tap_to_turn_on)
        }
    }

    /**
     * Keeping the flag on the activity lets it outlive this scanner view, so onResume can turn the
     * torch back on.
     */
    override fun onTorchOn() {
        (activity as GCUnlockActivity).flashOn = true
    }

    override fun onTorchOff() {
        (activity as GCUnlockActivity).flashOn = false
    }

    fun restartScanning() {
        onResume()
    }

    // callback after the qr code detected
    @Synchronized
    override fun barcodeResult(result: BarcodeResult) {

        // The decoded text is logged, scanning is paused so no further frames are handled, and
        // then the text is routed by channel.
        Logger.log("GCUnlockScanFragment ", "barcodeResult:" + result.text)
        handleState(ScanState.PausedState)
        activity?.run {
            val formChannel = intent.getIntExtra("FORM_CHANNEL", 0)
            when(formChannel) {
                FormChannel.CHECKIN_ACTIVITY -> {
                    if (result.text.startsWith("https://rides.example?esno=")) {
                        val esno = result.text.split("no=")
                        if (esno.size == 2) {
                            (activity as GCUnlockActivity).finishWithResult(esno[1], 6)
                        }
                    } else {
                        // A wrong prefix shows a toast and rebuilds the scanner through
                        // handleState, so the user can try again.
                        ToastUtils.showToast(this@UnlockScanFragment.getString(R.string.toast_incorrect_scooter))
                        handleState(ScanState.ResumedState)
                    }
                }
                // The raw text goes to requestOrderEnd, and scanning stays paused here.
                FormChannel.POPUP_ACTIVITY -> {
                    WheelsAnalytics.instance.trackQrCodeDetected(OrderStateReceiver.order?.id)
                    (activity as GCUnlockActivity).requestOrderEnd(result.text)
                }
                else -> {
                    // The raw text goes to fetchBikeBrand, and scanning stays paused here as well.
                    WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.QR_CODE_DETECTED, WheelsAnalytics.ScreenState.UNLOCK_SCAN)
                    (activity as GCUnlockActivity).fetchBikeBrand(result.text, -1, "")
                }
            }


        }
    }

    /**
     * This is the public way to pause the camera or fully rebuild and re-arm the scanner; any
     * other value does nothing.
     */
    fun handleState(state: ScanState) {
        if (state == ScanState.PausedState) {
            barcodeScannerView.pause()
        } else if (state == ScanState.ResumedState) {
            restartScanning()
        }
    }

    /**
     * Candidate result points are ignored; only full decodes in barcodeResult matter.
     */
    override fun possibleResultPoints(resultPoints: List<ResultPoint>) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // after click bar button to toggle flash
    fun interface ActionListener {
        /**
         * This fragment sends only the FLASH action string.
         */
        fun onAction(action: String)
    }

    /**
     * Two singleton states that handleState compares by equality.
     */
    sealed class ScanState {
        object PausedState : ScanState()
        object ResumedState : ScanState()
    }

    companion object {
        /**
         * The action string sent to the listener after a flash tap.
         */
        const val FLASH = "AC_FLASH"
    }
}
