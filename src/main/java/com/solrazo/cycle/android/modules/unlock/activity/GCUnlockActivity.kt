/*
 * Runs the bike unlock screen, where a scan fragment and a manual-entry fragment share one layout.
 * A code from either one leads to a brand lookup, a popup showing the bike and its bundle status,
 * and then an unlock request whose pre-order is handed to UnlockOwnManager. The same screen can
 * also end an active trip from a scanned URL: requestOrderEnd sends the request, lays a spinning
 * overlay over the screen and waits for local state-update broadcasts that choose between a
 * success animation and one of several error dialogs. Dialogs are separate activities, so their
 * outcomes return through onActivityResult under the request codes held as fields. The unlocking,
 * requestInFlight and dialogAllowed flags block the back button, stop duplicate unlock requests
 * and limit each end-trip attempt to one error dialog.
 */
package com.solrazo.cycle.android.modules.unlock.activity

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.solrazo.cycle.android.GCApplication
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.activity.BaseLoadingActivity
import com.solrazo.cycle.android.bean.GCBikeBrandBean
import com.solrazo.cycle.android.bean.GCBundleStatusInfoBean
import com.solrazo.cycle.android.bean.GCOfferBean
import com.solrazo.cycle.android.bean.GCOrderBean
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.libcommon.utils.FontManager
import com.solrazo.cycle.android.libcommon.utils.KeyboardUtils
import com.solrazo.cycle.android.libcommon.utils.Preferences
import com.solrazo.cycle.android.libcommon.utils.ToastUtils
import com.solrazo.cycle.android.modules.feedback.GCHelpCentreActivity
import com.solrazo.cycle.android.modules.main.OrderStateReceiver
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity
import com.solrazo.cycle.android.modules.main.activity.GCParkingSearchResultActivity
import com.solrazo.cycle.android.modules.other.GCHowToUseActivity
import com.solrazo.cycle.android.modules.unlock.UnlockOwnManager
import com.solrazo.cycle.android.modules.unlock.bean.GCPreOrderBean
import com.solrazo.cycle.android.modules.unlock.callback.UnlockListener
import com.solrazo.cycle.android.modules.unlock.input.UnlockInputFragment
import com.solrazo.cycle.android.modules.unlock.input.UnlockScanFragment
import com.solrazo.cycle.android.modules.unlock.view.PathTickView
import com.solrazo.cycle.android.modules.unlock.view.UnlockBikeInfoPopup
import com.solrazo.cycle.android.modules.usercenter.myrides.activity.GCEndTripActivity
import com.solrazo.cycle.android.request.BikeBrandRequest
import com.solrazo.cycle.android.request.BundleStatusInfoRequest
import com.solrazo.cycle.android.request.EndTripByQrCodeRequest
import com.solrazo.cycle.android.request.UnlockRequest
import com.solrazo.cycle.android.span.BikeIssueType
import com.solrazo.wheels.R

import java.io.Serializable

/**
 * Registers itself as the listener for both fragments, the unlock manager and the bike info popup,
 * so every callback from those parts of the flow arrives on this activity.
 */
class GCUnlockActivity : BaseLoadingActivity(), UnlockInputFragment.OnActionListener,
    UnlockScanFragment.ActionListener, UnlockListener, UnlockBikeInfoPopup.BikeInfoListener {
    companion object {
        const val FORM_CHANNEL = "FORM_CHANNEL"
        const val OFFER_ID = "offerId"
        const val REDEMPTION_ID = "redemptionId"
        const val PROMO_CODE_UUID = "promoCodeUUID"

        /**
         * Every extra is written even when the caller leaves it out, so the receiving side reads
         * the default values rather than absent keys. startUnlock later forwards the offer,
         * redemption and promo extras unchanged to UnlockRequest.
         */
        fun launch(
            activity: Activity,
            formChannel: Int,
            offerId: String? = "",
            redemptionId: Long? = 0,
            promoCodeUUID: String? = ""
        ) {
            Intent(activity, GCUnlockActivity::class.java).also {
                it.putExtra(FORM_CHANNEL, formChannel)
                it.putExtra(OFFER_ID, offerId)
                it.putExtra(REDEMPTION_ID, redemptionId)
                it.putExtra(PROMO_CODE_UUID, promoCodeUUID)
                activity.startActivity(it)
            }
        }

        /**
         * Sets only FORM_CHANNEL. startUnlock then reads null for the offer and promo strings and
         * 0 for the redemption id, because getLongExtra falls back to its 0L default.
         * finishWithResult is the matching way to hand a bike back to the caller.
         */
        fun launchForResult(activity: Activity, requestCode: Int, formChannel: Int) {
            Intent(activity, GCUnlockActivity::class.java).also {
                it.putExtra(FORM_CHANNEL, formChannel)
                activity.startActivityForResult(it, requestCode)
            }
        }
    }

    /**
     * Set when an unlock request starts. It is cleared by onUnlockError, or 2000 ms after
     * onUnlockSuccess. While it is true, onBackPressed ignores the back key.
     */
    private var unlocking = false
    private lateinit var scanFragmentContainer: FrameLayout
    private lateinit var inputFragmentContainer: FrameLayout
    private lateinit var scanFragment: UnlockScanFragment
    private lateinit var inputFragment: UnlockInputFragment

    private val TAG_SCAN_FRAGMENT = "mUnlockScanFragment"
    private val TAG_INPUT_FRAGMENT = "mUnlockInputFragment"

    var flashOn = false

     /**
      * Created in initViews and shown after a successful brand lookup. Dismissing it for any
      * reason sends the scan fragment back to its resumed state.
      */
     var unlockPopupView: UnlockBikeInfoPopup? = null
        private set
    /**
     * Makes the camera request happen only on the first onResume. Returning from the settings
     * screen or a dialog then does not ask again, except where the 108 result branch does so on
     * purpose.
     */
    private var permissionChecked = false
    private var bikeBrandBean: GCBikeBrandBean? = null
    /**
     * Holds the code last passed to fetchBikeBrand, because the unlock-protocol result arrives
     * later in onActivityResult without it and startUnlock still needs it.
     */
    private var scanCode: String? = null

    private val REQUEST_UNLOCK_PROTOCOL = 104
    /**
     * Cleared when an end-trip request succeeds. StateUpdateReceiver shows an end-trip error
     * dialog only while this is false and then sets it back to true, so one attempt yields at most
     * one dialog. Choosing retry in that dialog clears it again.
     */
    var dialogAllowed = true
    private var offerBean: GCOfferBean? = null
    /**
     * The full-screen overlay added by showProgressDialog; hideProgressDialog detaches it and sets
     * it back to null.
     */
    private var progressDialogView: View? = null
    var tickView: PathTickView? = null
        private set
    var unlockTxtView: TextView? = null
        private set

    /**
     * One intent is reused for every offer-detail broadcast, and each send overwrites the extras
     * written before.
     */
    private val offerDetailIntent = Intent("com.pridatro.wheels.offerDetail")
    private lateinit var orderDetailReceiver: OrderDetailReceiver
    /**
     * Non-null exactly while the overlay's state receiver is registered; the null checks stop it
     * being registered or unregistered twice.
     */
    private var stateUpdateReceiver: StateUpdateReceiver? = null

     /**
      * Blocks startUnlock from sending a second UnlockRequest until the first one has returned
      * either a bean or an error.
      */
     var requestInFlight = false

    /**
     * Request codes for the permission prompt and the dialog activities. The app-settings screen
     * uses the literal 108 both when started and in onActivityResult.
     */
    private val REQ_CODE_CAMERA = 103
    private val REQ_CODE_RESULT_DIALOG = 102
    private val REQ_CODE_END_TRIP_ERROR = 109
    /**
     * The end-trip failure dialog returns this code for its help button; any other result is
     * treated as retry.
     */
    private val RESULT_CODE_HELP = 2
    private val REQ_CODE_END_TRIP_RESULT_DIALOG = 106
    private val REQ_CODE_CAMERA_PERMISSION_DIALOG = 107
    private val REQ_CODE_CROSS_ZONE_DIALOG = 105

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fetch_bike_num)
        // Translucent status bar is turned on only for SDK levels 20 and above.
        if (Build.VERSION.SDK_INT > 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        // Created once here, but registered in onStart and unregistered in onStop, so order-detail
        // broadcasts reach this activity only while it is visible. It must exist before onStart
        // runs.
        orderDetailReceiver = OrderDetailReceiver()

        initViews()
    }

    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(this).registerReceiver(orderDetailReceiver, IntentFilter("com.pridatro.cycle.orderDetail"))
        // The light sensor runs only between onStart and onStop; the dark callback just shows a
        // toast that suggests turning on the flash.
        UnlockOwnManager.instance.startLightSensor(object : UnlockOwnManager.OnDarkListener {
            override fun onDark() {
                ToastUtils.showToast(getString(R.string.open_flash))
            }
        })
    }

    private fun initViews() {
        //init fragments
        scanFragmentContainer = findViewById(R.id.scan_fragment_container)
        inputFragmentContainer = findViewById(R.id.input_fragment_container)

        scanFragment = UnlockScanFragment()
        scanFragment.setListener(this)
        inputFragment = UnlockInputFragment()
        inputFragment.setListener(this)

        // Both fragments stay attached in their own containers, and switchFragment only changes
        // container visibility, so neither one loses its state when the user switches.
        supportFragmentManager.beginTransaction().add(R.id.scan_fragment_container, scanFragment).commit()
        supportFragmentManager.beginTransaction().add(R.id.input_fragment_container, inputFragment).commit()
        // The screen always opens on the scan view.
        switchFragment(TAG_SCAN_FRAGMENT)

        unlockPopupView = UnlockBikeInfoPopup(this)
        unlockPopupView?.setBikeInfoListener(this)

        // Runs whether the popup closes through retry, the success timeout or onDestroy, so
        // scanning always resumes behind it.
        unlockPopupView?.setOnDismissListener(PopupWindow.OnDismissListener {
            scanFragment.handleState(UnlockScanFragment.ScanState.ResumedState)
        })
    }

    override fun onResume() {
        super.onResume()
        if (!permissionChecked) {
            permissionChecked = true
            requestCameraPermission()
        }
    }

    private fun requestCameraPermission() {
        // Once the user has denied the camera before, the system reports that a rationale should
        // be shown. In that case this screen's own explanatory dialog appears instead of the
        // system prompt.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            showCameraPermissionDialog()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQ_CODE_CAMERA)
        }
    }

    override fun onRequestPermissionsResult(
         requestCode: Int,
         permissions: Array<String>,
         grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQ_CODE_CAMERA -> {
                // all() on an empty array returns true, so an interrupted request that returns no
                // results counts as granted and no dialog appears.
                val granted = grantResults
                    .all { it == PackageManager.PERMISSION_GRANTED }
                if (!granted) {
                    showCameraPermissionDialog()
                }
            }
        }
    }

    private fun showCameraPermissionDialog() {
        // The result comes back under REQ_CODE_CAMERA_PERMISSION_DIALOG, where the right-hand
        // button opens the app settings.
        GCCommonDialogActivity.showTwoButtonDialog(
            this, -1, getString(R.string.dialog_permission_camera_title),
            getString(R.string.dialog_permission_camera_content),
            getString(R.string.permission_dialog_cancel),
            getString(R.string.permission_dialog_setting), true,
            REQ_CODE_CAMERA_PERMISSION_DIALOG
        )
    }

    /**
     * Any flag other than the two tags leaves both containers as they are. The input branch also
     * raises the keyboard on the bike number field.
     */
    fun switchFragment(flag: String) {
        if (flag == TAG_SCAN_FRAGMENT) {
            scanFragmentContainer.visibility = View.VISIBLE
            inputFragmentContainer.visibility = View.GONE
        } else if (flag == TAG_INPUT_FRAGMENT) {
            scanFragmentContainer.visibility = View.GONE
            inputFragmentContainer.visibility = View.VISIBLE
            KeyboardUtils.showKeyboard(inputFragment.bikeNumEditText)
        }
    }

    /**
     * Keeps the manual-entry fragment's flash icon in step. Only "AC_FLASH" is handled; any other
     * action is ignored.
     */
    override fun onAction(action: String) {
        when (action) {

            "AC_FLASH" -> {
                inputFragment.updateFlashIcon()
            }
        }
    }

    /**
     * The flash hardware is driven only through the scan fragment, so a flash request arriving
     * here is passed on to it.
     */
    override fun onInputAction(action: String) {
        when (action) {
            "AC_FLASH" -> {
                scanFragment.toggleFlash()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(orderDetailReceiver)
        UnlockOwnManager.instance.stopLightSensor()
    }

    /**
     * First step of the unlock flow. The code may be empty when the bike was entered by number,
     * and the analytics label then becomes "id" instead of "qr". On success the popup is shown
     * centred on ll_root and the bundle status is fetched to fill it further. On error the server
     * message appears in a dialog, and its result resumes scanning.
     */
    fun fetchBikeBrand(
        code: String?,
        brandId: Int?,
        bikeNo: String?
    ) {
        scanCode = code
        showLoading(resources.getString(R.string.loading))

        val request = BikeBrandRequest(code, brandId, bikeNo)
        request.setListener(object : ResponseListener() {
            override fun onBeanSuccess(baseBean: GCBaseBean?) {
                super.onBeanSuccess(baseBean)
                hideLoading()
                // The brand bean is kept because onUnlockClick and the protocol result both take
                // brandId and bikeNo from it.
                val bean = baseBean as GCBikeBrandBean
                bikeBrandBean = bean
                unlockPopupView?.showAtLocation(findViewById<View>(R.id.ll_root), Gravity.CENTER, 0, 0)
                unlockPopupView?.bindBikeBrand(bean)
                WheelsAnalytics.trackScooterDetailLoaded(bikeNo)
                if (TextUtils.isEmpty(code)) {
                    WheelsAnalytics.trackScanSuccess("id", bikeNo)
                } else {
                    WheelsAnalytics.trackScanSuccess("qr", bikeNo)
                }

                fetchBundleStatus()
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                // The scan-error event is skipped for the popup and check-in channels. A missing
                // extra reads as 0, which matches neither channel, so the event is still tracked.
                val formChannel = intent?.getIntExtra(FORM_CHANNEL, 0)
                if (formChannel != FormChannel.POPUP_ACTIVITY
                        && formChannel != FormChannel.CHECKIN_ACTIVITY) {
                    WheelsAnalytics.trackEventWithState(
                        WheelsAnalytics.ScribeEvent.SCAN_ERROR_APPEARS,
                        WheelsAnalytics.ScreenState.UNLOCK_SCAN
                    )
                }
                hideLoading()
                GCCommonDialogActivity.showOneButtonDialog(
                    this@GCUnlockActivity, "",
                    errorMsg, getString(R.string.confirm), true, false,
                    REQ_CODE_RESULT_DIALOG
                )
            }
        })
        // Every request from this activity is sent under the same tag, which is the activity's
        // hash code.
        ApiRequest.sendRequest(request, hashCode().toString())
    }

    /**
     * Only the success case is overridden, and it adds bundle information to the popup that is
     * already showing.
     */
    private fun fetchBundleStatus() {
        val request = BundleStatusInfoRequest()
        request.setListener(object : ResponseListener() {
            override fun onBeanSuccess(baseBean: GCBaseBean?) {
                super.onBeanSuccess(baseBean)
                val bean = baseBean as GCBundleStatusInfoBean
                unlockPopupView?.bindBundleStatus(bean)
            }
        })
        ApiRequest.sendRequest(request, hashCode().toString())
    }

    override fun onBackPressed() {
        if (!unlocking) {
            super.onBackPressed()
        }
    }

    object FormChannel {
        val CHECKIN_ACTIVITY = 1
        val POPUP_ACTIVITY = 2
    }

    /**
     * Returns the chosen bike to a launchForResult caller under the keys "BikeNo" and "BrandId".
     * The brand id is passed as Serializable so that a null Int can still be stored.
     */
    fun finishWithResult(bikeNo: String?, brandId: Int?) {
        val intent = Intent()
        intent.putExtra("BikeNo", bikeNo)
        intent.putExtra("BrandId", brandId as Serializable?)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Restarts scanning only while the scan view is the one showing, so it has no effect in
     * manual-entry mode.
     */
    fun resumeScanIfVisible() {
        if (scanFragmentContainer.visibility == View.VISIBLE) {
            scanFragment.restartScanning()
        }
    }

    /**
     * Does nothing when there is no current order. On success the overlay stays up, dialogAllowed
     * is cleared and the order state is updated, so StateUpdateReceiver decides the final outcome.
     * On error the overlay is removed and the message appears in a dialog.
     */
    fun requestOrderEnd(url: String) {
        val bean = OrderStateReceiver.order ?: return
        // The state receiver is registered inside showProgressDialog before the request is sent,
        // so a state update that follows the response cannot be missed.
        showProgressDialog()
        val request = EndTripByQrCodeRequest(url, bean.id)
        request.setListener(object : ResponseListener() {
            override fun onRawMapSuccess(rawMap: Map<String, String>?) {
                super.onRawMapSuccess(rawMap)
                WheelsAnalytics.trackQrCodeScanSuccess(OrderStateReceiver.order?.id)
                dialogAllowed = false
                WheelsAnalytics.trackEndTripStarted(OrderStateReceiver.order?.id)
                OrderStateReceiver.updateState(99, null, null)
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                WheelsAnalytics.trackQrCodeErrorAppears(OrderStateReceiver.order?.id)
                dialogAllowed = true
                hideProgressDialog()
                GCCommonDialogActivity.showOneButtonDialog(
                    this@GCUnlockActivity, "",
                    errorMsg, getString(R.string.confirm), true, false,
                    REQ_CODE_RESULT_DIALOG
                )
            }

        })
        ApiRequest.sendRequest(request, hashCode().toString())
    }

    /**
     * The overlay is laid over the whole content with addContentView. Its tick view and status
     * text are kept in fields so that StateUpdateReceiver can switch them to the ended state.
     */
    private fun showProgressDialog() {
        if (stateUpdateReceiver == null) {
            stateUpdateReceiver = StateUpdateReceiver()
            LocalBroadcastManager.getInstance(this).registerReceiver(stateUpdateReceiver!!, IntentFilter("com.solrazo.cycle.android.state.update"))
        }
        progressDialogView = LayoutInflater.from(this).inflate(R.layout.unlock_progress_dialog_layout, null)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        params.gravity = Gravity.CENTER
        addContentView(progressDialogView, params)
        tickView = progressDialogView?.findViewById(R.id.path_tick_view)
        unlockTxtView = progressDialogView?.findViewById(R.id.unlock_state)
        unlockTxtView?.typeface = FontManager.getSanomatRegular()
        unlockTxtView?.text = getString(R.string.ending_your_trip)
        tickView?.startSpin()
    }

    /**
     * Can be called more than once: the receiver is unregistered only if it is registered, and the
     * view is removed only while it still has a parent. onDestroy relies on this.
     */
    fun hideProgressDialog() {
        if (stateUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stateUpdateReceiver!!)
            stateUpdateReceiver = null
        }
        tickView?.stopAnimations()
        progressDialogView?.visibility = View.GONE
        if (progressDialogView?.parent != null) {
            (progressDialogView?.parent as ViewGroup).removeView(progressDialogView)
            progressDialogView = null
        }
    }

    /**
     * Reads the current order from OrderStateReceiver.order, not from the broadcast. Status 2 or 3
     * shows the ended text and tick, then after 2000 ms hides the overlay, sends the offer
     * broadcast and opens the main screen. Any other status is routed by endTripErrorCode.
     */
    inner class StateUpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.solrazo.cycle.android.state.update") {
                val baseBean = OrderStateReceiver.order
                // A null order also fails this check, so such broadcasts are ignored.
                if (baseBean !is GCOrderBean) {
                    return
                }
                when (baseBean.status) {
                    3, 2 -> {
                        unlockTxtView?.text = getString(R.string.trip_ended)
                        tickView?.startTickAnimation()
                        tickView?.postDelayed({
                            hideProgressDialog()
                            sendOfferDetailBroadcast()
                            GCMainActivity.launch(this@GCUnlockActivity)
                        }, 2000)
                        WheelsAnalytics.trackEndTripEnded(baseBean.id)
                    }


                    else -> {
                        when (baseBean.endTripErrorCode) {
                            // No error has been reported yet, so the overlay keeps spinning and
                            // waits for the next update.
                            0 -> {
                            }

                            // The result of this dialog always finishes the activity through
                            // REQ_CODE_CROSS_ZONE_DIALOG.
                            BikeIssueType.BIKE_IN_RIDING.code -> {
                                if (!dialogAllowed) {
                                    dialogAllowed = true
                                    hideProgressDialog()
                                    GCCommonDialogActivity.showOneButtonDialog(
                                        this@GCUnlockActivity, "",
                                        baseBean.endTripErrorMsg,
                                        getString(R.string.ok), true,
                                        false,
                                        REQ_CODE_CROSS_ZONE_DIALOG
                                    )
                                }
                            }

                            // Both parking-lot errors share a dialog whose result, under
                            // REQ_CODE_END_TRIP_ERROR, opens either the help centre or a parking
                            // search.
                            BikeIssueType.BIKE_OUT_OF_PARTING_LOT.code,
                            BikeIssueType.APP_OUT_OF_PARTING_LOT.code -> {
                                if (!dialogAllowed) {
                                    dialogAllowed = true
                                    hideProgressDialog()
                                    GCCommonDialogActivity.showOneButtonDialog(
                                        this@GCUnlockActivity, "",
                                        baseBean.endTripErrorMsg,
                                        getString(R.string.find_nearest_parking_spot), true,
                                        true,
                                        REQ_CODE_END_TRIP_ERROR
                                    )
                                }
                            }

                            else -> {
                                // The two-button dialog offers retry or help. Retry clears
                                // dialogAllowed again and resumes scanning, so a new scan can send
                                // a fresh end request.
                                if (!dialogAllowed) {
                                    dialogAllowed = true
                                    hideProgressDialog()
                                    GCCommonDialogActivity.showTwoButtonDialog(
                                        this@GCUnlockActivity, -1, "",
                                        baseBean.endTripErrorMsg,
                                        getString(R.string.retry),
                                        getString(R.string.help_centre),
                                        false,
                                        REQ_CODE_END_TRIP_RESULT_DIALOG
                                    )
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Finishes the activity on every broadcast it receives. Status 2 or 3 also opens the trip
     * summary first. The cast is to a non-null type, so the "orderDetail" extra must be present.
     */
    private inner class OrderDetailReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val orderBean = intent?.getSerializableExtra("orderDetail") as GCOrderBean
            when (orderBean.status) {
                2,
                3 -> {
                    WheelsAnalytics.trackTripEnded(orderBean.id)
                    GCEndTripActivity.launchSummary(this@GCUnlockActivity, orderBean)
                }
            }

            finish()
        }
    }

    /**
     * Sets both flags, starts the popup animation and sends UnlockRequest with the offer extras
     * from the launch intent. A GCPreOrderBean result goes to UnlockOwnManager.attach with this
     * activity as its listener, which is how onUnlockSuccess and onUnlockError are reached later.
     * After a success, unlocking stays set until onUnlockSuccess runs.
     */
    private fun startUnlock(
         scanCode: String?,
         brandId: Int?,
         bikeNo: String?
    ) {
        if (requestInFlight) return
        unlocking = true
        requestInFlight = true
        unlockPopupView?.startUnlockAnimation()
        val request: UnlockRequest = UnlockRequest(
            scanCode, brandId,
            bikeNo, intent?.getStringExtra(OFFER_ID),
            intent?.getLongExtra(REDEMPTION_ID, 0L), intent?.getStringExtra(
            PROMO_CODE_UUID)
        )
        request.setListener(object : ResponseListener() {

            override fun onBeanSuccess(baseBean: GCBaseBean?) {
                super.onBeanSuccess(baseBean)
                requestInFlight = false
                if (baseBean is GCPreOrderBean) {
                    UnlockOwnManager.instance.attach(baseBean, this@GCUnlockActivity)
                }
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                super.onError(errorCode, errorMsg)
                requestInFlight = false
                // The error is handled 300 ms later on the root view. onUnlockError clears
                // unlocking and shows the message in the popup.
                // OFFER_CANT_USE_WITH_DIFFERENT_OFFERS also sends the offer-detail broadcast.
                findViewById<LinearLayout>(R.id.ll_root).postDelayed({
                    WheelsAnalytics.trackUnlockFailed(bikeNo)
                    this@GCUnlockActivity.onUnlockError(errorCode, errorMsg)
                    if (errorCode == ErrorCode.OFFER_CANT_USE_WITH_DIFFERENT_OFFERS) {
                        sendOfferDetailBroadcast()
                    }
                }, 300)
            }
        })
        ApiRequest.sendRequest(request, hashCode().toString())
    }

    override fun onActivityResult(
         requestCode: Int,
         resultCode: Int,
         data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_UNLOCK_PROTOCOL -> {
                // Result 3 from the protocol screen records that it has been shown and carries on
                // with the stored code and brand. Result 4 closes the popup and leaves. Any other
                // result does nothing.
                if (resultCode == 3) {
                    Preferences.putBoolean(this, "ShowUnlockProtocol", true)
                    startUnlock(scanCode, bikeBrandBean?.brandId, bikeBrandBean?.bikeNo)
                }
                if (resultCode == 4) {
                    unlockPopupView?.dismiss()
                    finish()
                }
            }

            REQ_CODE_RESULT_DIALOG -> {
                //search again
                scanFragment.handleState(UnlockScanFragment.ScanState.ResumedState)
            }

            REQ_CODE_END_TRIP_RESULT_DIALOG -> {
                // The help button opens the help centre. Any other result counts as retry, which
                // clears dialogAllowed and resumes scanning.
                if (resultCode == RESULT_CODE_HELP) {
                    GCHelpCentreActivity.startHelpCentre(this@GCUnlockActivity)
                    WheelsAnalytics.trackEndTripFailedHelpClicked(
                        OrderStateReceiver.order?.id
                    )
                } else {
                    dialogAllowed = false
                    scanFragment.handleState(UnlockScanFragment.ScanState.ResumedState)
                    WheelsAnalytics.trackEndTripFailedRetryClicked(
                        OrderStateReceiver.order?.id
                    )
                }
            }

            REQ_CODE_END_TRIP_ERROR -> {
                // Help opens the help centre and keeps this screen. The other button opens a
                // parking search and finishes this screen.
                if (resultCode == GCCommonDialogActivity.RESULT_HELP) {
                    WheelsAnalytics.trackEndTripFailedHelpClicked(
                        OrderStateReceiver.order?.id
                    )
                    GCHelpCentreActivity.startHelpCentre(this@GCUnlockActivity)
                } else {
                    WheelsAnalytics.trackEndTripFailedNearbyParkingClicked(
                        OrderStateReceiver.order?.id
                    )
                    GCParkingSearchResultActivity.start(this, null, null)
                    finish()
                }
            }

            REQ_CODE_CAMERA_PERMISSION_DIALOG -> {
                if (resultCode == GCCommonDialogActivity.RESULT_RIGHT) {
                    // Opens the system details page for this app so the user can grant the camera
                    // there; the return arrives under 108.
                    val appSettingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    appSettingsIntent.data = Uri.parse("package:" + packageName)
                    startActivityForResult(appSettingsIntent, 108)
                } else {
                    // Declining closes the screen only for the popup channel. Other channels stay
                    // open without the camera.
                    if (intent.getIntExtra(FORM_CHANNEL, 0) == FormChannel.POPUP_ACTIVITY) {
                        finish()
                    }
                }
            }

            108 -> {
                // After returning from settings, only the popup channel asks for the permission
                // again.
                if (intent.getIntExtra(FORM_CHANNEL, 0) == FormChannel.POPUP_ACTIVITY) {
                    requestCameraPermission()
                }
            }

            REQ_CODE_CROSS_ZONE_DIALOG -> {
                finish()
            }
        }
    }

    /**
     * Besides dismissing the popup, hideProgressDialog unregisters the state receiver if an
     * end-trip attempt is still pending.
     */
    override fun onDestroy() {
        super.onDestroy()
        unlockPopupView?.dismiss()
        hideProgressDialog()
        tickView?.stopAnimations()
    }

    /**
     * Once the protocol screen has been shown, the result under REQUEST_UNLOCK_PROTOCOL sets the
     * flag so later taps go straight to startUnlock.
     */
    override fun onUnlockClick() {
        // The unlock protocol is shown once before the first unlock
        if (Preferences.getBoolean(this, "ShowUnlockProtocol", false)) {
            startUnlock(scanCode, bikeBrandBean?.brandId, bikeBrandBean?.bikeNo)
        } else {
            GCHowToUseActivity.launchForResult(this@GCUnlockActivity, 2,
                REQUEST_UNLOCK_PROTOCOL
            )
        }
    }

    /**
     * Closing the popup would resume scanning through its dismiss listener as well, so the scan
     * fragment gets the resumed state twice here.
     */
    override fun onRetryClick() {
        unlockPopupView?.dismiss()
        scanFragment.handleState(UnlockScanFragment.ScanState.ResumedState)
    }

    /**
     * The activity is not finished here. After 2000 ms the popup closes, unlocking is cleared and
     * the main screen is launched.
     */
    override fun onUnlockSuccess(orderBean: GCOrderBean?) {
        unlockPopupView?.showUnlockSuccess()
        WheelsAnalytics.trackUnlockSuccess(orderBean?.bikeNo, orderBean?.id)

        findViewById<LinearLayout>(R.id.ll_root).postDelayed({
            unlockPopupView?.dismiss()
            unlocking = false
            GCMainActivity.launch(this@GCUnlockActivity)
        }, 2000)
    }

    /**
     * The redemption id is always sent as 0L, whatever the launch intent carried.
     */
    private fun sendOfferDetailBroadcast() {
        offerDetailIntent.putExtra("offerBean", offerBean)
        offerDetailIntent.putExtra("redemptionId", 0L)
        LocalBroadcastManager.getInstance(GCApplication.getInstance()).sendBroadcast(offerDetailIntent)
    }

    /**
     * Also reached from startUnlock's delayed error path, not only from the unlock manager. It
     * always clears unlocking so the back button works again.
     */
    override fun onUnlockError(
         errorCode: Int, errorMsg: String) {
        unlocking = false
        unlockPopupView?.showError(errorMsg)
    }

    /**
     * Only this code receives special handling in startUnlock's error path, which adds the
     * offer-detail broadcast.
     */
    object ErrorCode {
        val OFFER_CANT_USE_WITH_DIFFERENT_OFFERS = 4103
    }
}
