/*
 * An activity for reporting an illegally parked scooter: the user types or scans a scooter number,
 * takes up to three photos, writes a description and submits. Photos live as child views of
 * ll_pic_container, each tagged with its image File and inserted before the container's last
 * child, so childCount - 1 is the photo count used for numbering, validation and submission.
 * Camera access runs through a permission check, a rationale dialog and an app settings round
 * trip, with results routed by request code through onActivityResult and
 * onRequestPermissionsResult. Each edit calls updateSubmitState, and submitReport sends a
 * FeedbackRequest grouped under the activity's hash code, then finishes three seconds after
 * success.
 */
package com.solrazo.cycle.android.modules.feedback

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.activity.BaseLoadingActivity
import com.solrazo.cycle.android.request.FeedbackRequest
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.libcommon.utils.FileUtils
import com.solrazo.cycle.android.libcommon.utils.FontManager
import com.solrazo.cycle.android.libcommon.utils.ImageUtils
import com.solrazo.cycle.android.libcommon.utils.ToastUtils
import com.solrazo.cycle.android.modules.unlock.activity.GCUnlockActivity
import com.solrazo.wheels.R
import kotlinx.android.synthetic.main.activity_report_illegally_parked.*
import java.io.File

/**
 * Open so subclasses can replace the validation, the submit step and the scanned flag.
 */
open class GCReportIllegallyParkedActivity : BaseLoadingActivity(), View.OnClickListener {

    /**
     * Stays false until the first submit tap; after that updateSubmitState also highlights missing
     * fields and shows tv_alert.
     */
    protected var submitted: Boolean = false

    /**
     * The inflated photo view waiting for the camera result. It is added to the container only on
     * RESULT_OK; a cancelled capture leaves it detached until the next addPicView replaces it.
     */
    private var pendingPicView: View? = null
    /**
     * Counts every capture attempt, so each photo file name within this activity instance is
     * distinct.
     */
    private var photoFiles = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_illegally_parked)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // At this point the container holds only its last, non-photo child, so the count passed is
        // 1.
        tv_camera.text = String.format(getString(R.string.take_photos_no, ll_pic_container.childCount))

        toolbar.setNavigationOnClickListener { onBackPressed() }
        iv_scan.setOnClickListener(this)
        rl_camera.setOnClickListener(this)
        tv_submit.setOnClickListener(this)

        // Clearing the text runs the watcher below, which re-enables the scan icon and hides this
        // delete icon.
        iv_scooter_id_delete.setOnClickListener {
            et_scooter_no.setText("")
        }

        et_scooter_no.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // The watcher is detached while it rewrites the text, because setText would
                // otherwise call afterTextChanged again without end.
                et_scooter_no.removeTextChangedListener(this)
                if (TextUtils.isEmpty(s)) {
                    iv_scan.isEnabled = true
                    iv_scan.setImageResource(R.drawable.ic_help_center_scan)
                    iv_scooter_id_delete.visibility = View.INVISIBLE
                } else {
                    iv_scan.isEnabled = false
                    iv_scan.setImageResource(R.drawable.ic_help_center_scooter_id)
                    iv_scooter_id_delete.visibility = View.VISIBLE
                }

                // Remove all the current '-' first
                val plainCharacters = s.toString().replace("-", "")
                //add -
                val sb = StringBuilder()
                // Keeps at most 9 characters and puts a dash after every third one except the last
                // kept one. For example "1234567" becomes "123-456-7", "123456" becomes "123-456"
                // with no trailing dash, and "123456789012" is cut to "123-456-789". Empty input
                // gives an empty range and an empty result.
                for (i in 1..Math.min(9, plainCharacters.length)) {
                    sb.append(plainCharacters[i - 1])
                    if (i % 3 == 0 && i != Math.min(9, plainCharacters.length)) {
                        sb.append("-")
                    }
                }
                et_scooter_no.setText(sb.toString())
                // Moves the cursor to the end, since the rewritten text can be longer or shorter
                // than what was typed.
                et_scooter_no.setSelection(sb.length)
                et_scooter_no.addTextChangedListener(this)

                // childCount - 1 excludes the container's last child, giving the number of photos
                // taken.
                updateSubmitState(et_scooter_no.text.toString(), isScooterIdScanned(), ll_pic_container.childCount - 1, et_desc.text.toString())
            }
        })

        et_desc.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against 300; a null Editable counts as 0.
                tv_desc_count.text = "${s?.length ?: 0}/300"

                updateSubmitState(et_scooter_no.text.toString(), isScooterIdScanned(), ll_pic_container.childCount - 1, et_desc.text.toString())
            }
        })

        tv_title.typeface = FontManager.getSanomatMedium()
        et_scooter_no.typeface = FontManager.getSanomatRegular()
        tv_camera.typeface = FontManager.getSanomatRegular()
        tv_alert.typeface = FontManager.getSanomatRegular()
        et_desc.typeface = FontManager.getSanomatRegular()
        tv_desc_count.typeface = FontManager.getSanomatMedium()
        tv_submit.typeface = FontManager.getSanomatMedium()
        tv_next.setOnClickListener { finish() }

        // Runs once on the first layout pass to place the form; see keyboardLayoutListener.
        frame.viewTreeObserver.addOnGlobalLayoutListener(keyboardLayoutListener)
    }

    /**
     * Either fine or coarse location permission is enough to open the scanner; with neither, only
     * a toast is shown and nothing is requested.
     */
    private fun requestLocationAndScan() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showToast("No Permission")
        } else {
            // 101: scan result comes back in onActivityResult
            GCUnlockActivity.launchForResult(this, 101, 1)
        }
    }

    /**
     * At 4 children the container already holds three photos, so no fourth capture starts.
     */
    private fun addPicView() {
        if (ll_pic_container.childCount >= 4) {
            return
        }
        // Inflated without attaching; onActivityResult inserts it only after the camera returns
        // OK.
        pendingPicView = LayoutInflater.from(this).inflate(R.layout.layout_report_pic, ll_pic_container, false)
        pendingPicView?.run {
            findViewById<ImageView>(R.id.iv_delete)?.setOnClickListener {
                // Removes the whole photo view, the parent of the delete icon, and shows the
                // camera tile again since there is now room below the three-photo limit.
                ll_pic_container.removeView(it.parent as View)
                rl_camera.visibility = View.VISIBLE
                // Renumbers the remaining photos from 1. Deleting the second of three leaves
                // labels "(1/3)" and "(2/3)".
                for (i in 0 until ll_pic_container.childCount - 1) {
                    ll_pic_container.getChildAt(i).findViewById<TextView>(R.id.tv_desc)?.text = "(${i + 1}/3)"
                }
                tv_camera.text = getString(R.string.take_photos_no, ll_pic_container.childCount)
                updateSubmitState(et_scooter_no.text.toString(), isScooterIdScanned(), ll_pic_container.childCount - 1, et_desc.text.toString())
            }
            findViewById<TextView>(R.id.tv_desc)?.let {
                it.typeface = FontManager.getSanomatRegular()
                // childCount here is the photo count plus one, which is this photo's number. With
                // one photo taken it reads "(2/3)".
                it.text = "(${ll_pic_container.childCount}/3)"
            }
            // 6: captured photo comes back in onActivityResult. The file takes a number of its own,
            // as the one above repeats a kept photo's once an earlier one is deleted.
            tag = ImageUtils.captureImage(this@GCReportIllegallyParkedActivity, 6, "faulty_part_${++photoFiles}.jpg")
        }
    }

    /**
     * Request codes 6 and 101 are handled only on RESULT_OK; 107 and 108 are handled in the when
     * block below whatever the result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 6) {
                pendingPicView?.run {
                    val iv = findViewById<ImageView>(R.id.iv_poster)
                    // The tag was set in addPicView to the File returned by
                    // ImageUtils.captureImage.
                    val file = pendingPicView?.tag as File
                    iv?.setImageBitmap(ImageUtils.decodeSampledBitmap(file.absolutePath, 300, 300))

                    // Inserted at childCount - 1 so the container's last child stays last.
                    ll_pic_container.addView(pendingPicView, ll_pic_container.childCount - 1)
                    tv_camera.text = String.format(getString(R.string.take_photos_no, ll_pic_container.childCount))
                    // Four children means three photos, so the camera tile is hidden until one is
                    // deleted.
                    if (ll_pic_container.childCount >= 4) {
                        rl_camera.visibility = View.GONE
                    }
                    updateSubmitState(et_scooter_no.text.toString(), isScooterIdScanned(), ll_pic_container.childCount - 1, et_desc.text.toString())
                    // Cleared so a later result can't add the same view twice.
                    pendingPicView = null
                }
            } else if (requestCode == 101) {
                val scannedBikeNo = data?.getStringExtra("BikeNo") ?: ""
                // Setting the text runs the number watcher, which reformats it with dashes and
                // updates the submit state. A missing extra gives an empty string.
                et_scooter_no.setText(scannedBikeNo)
            }
        }
        when (requestCode) {
            // camera permission dialog closed
            107 -> {
                if (resultCode == GCCommonDialogActivity.RESULT_RIGHT) {
                    // Opens this app's own details page in system settings; returning from it
                    // arrives as request 108.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.parse("package:$packageName")
                    intent.data = uri
                    startActivityForResult(intent, 108)
                }
            }
            // back from the app settings screen
            108 -> checkCameraPermission()
        }
    }

    /**
     * Granted goes straight to capture; if a rationale is due the explanation dialog is shown;
     * otherwise the system prompt is raised with code 103.
     */
    private fun checkCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            addPicView()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            showCameraPermissionDialog()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 103)
        }
    }

    /**
     * The scooterId and hasScooterNo parameters are not read here. Before the first submit it
     * returns true and only sets tv_submit's selected look, which needs at least one photo and a
     * non-blank comment.
     */
    protected open fun updateSubmitState(scooterId: String?, hasScooterNo: Boolean, picCount: Int, comment: String): Boolean {
        var allValid = true
        if (submitted) {
            if (picCount <= 0) {
                iv_camera.isSelected = true
                allValid = false
            } else {
                iv_camera.isSelected = false
            }

            // A comment of only spaces counts as empty because it is trimmed first.
            if (TextUtils.isEmpty(comment.trim())) {
                et_desc.isSelected = true
                allValid = false
            } else {
                et_desc.isSelected = false
            }

            if (allValid) {
                tv_alert.visibility = View.INVISIBLE
            } else {
                tv_alert.visibility = View.VISIBLE
            }
        }
        tv_submit.isSelected = !(picCount <= 0 || TextUtils.isEmpty(comment.trim()))
        return allValid
    }

    /**
     * Sends nothing if validation fails; the failing fields are highlighted by updateSubmitState
     * because submit sets submitted first.
     */
    protected fun submitReport(type: Int, scooterId: String, scanned: String?, images: ArrayList<String>, comment: String) {
        if (updateSubmitState(scooterId, !TextUtils.isEmpty(scanned), images.size, comment)) {
            // Disabled while the request is in flight so repeated taps don't send duplicates, then
            // re-enabled in both callbacks.
            tv_submit.isEnabled = false
            showFullscreenLoading(resources.getString(R.string.loading))
            // The dashes added by the number watcher are removed, so "123-456-789" is sent as
            // "123456789".
            val actualScooterId = scooterId.replace("-", "")
            val imageBytesList = ArrayList<ByteArray>()
            // Each photo is compressed and read fully into memory on the current thread before the
            // request is built.
            images.forEach {
                val file = ImageUtils.compressImage(this, it, ImageUtils.CompressPreset.BiG)
                val fileBytes = FileUtils.readFileBytes(file)
                imageBytesList.add(fileBytes)
            }
            val request = FeedbackRequest(type, actualScooterId, scanned, comment, imageBytesList)
            request.setListener(object : ResponseListener() {
                override fun onRawMapSuccess(map: Map<String, String>) {
                    hideFullscreenLoading()
                    tv_submit.isEnabled = true

                    rl_content.visibility = View.GONE
                    cl_msg.visibility = View.VISIBLE
                    // The success message stays for 3000 ms, then finishRunnable closes the
                    // screen; onDestroy removes that callback.
                    frame.postDelayed(finishRunnable, 3000)
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    hideFullscreenLoading()
                    tv_submit.isEnabled = true

                    GCCommonDialogActivity.showSingleButtonDialog(this@GCReportIllegallyParkedActivity, -1, "", errorMsg,
                            getString(R.string.ok), true, false, 0)

                }
            })
            // The group key matches the one cancelled in onDestroy, so a request still pending
            // when the activity is destroyed is cancelled.
            ApiRequest.sendRequest(request, hashCode().toString())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        frame.removeCallbacks(finishRunnable)
        ApiRequest.cancelRequestGroup(hashCode().toString())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 103) {
            // Any denied entry sets it to 0. An empty grantResults array leaves it at 1, so the
            // photo flow continues.
            var granted = 1
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = 0
                }
            }

            if (granted == 0) {
                showCameraPermissionDialog()
            } else {
                addPicView()
            }
        }
    }

    /**
     * Request code 107 brings the choice back to onActivityResult, where the right-hand button
     * opens app settings.
     */
    private fun showCameraPermissionDialog() {
        GCCommonDialogActivity.showTwoButtonDialog(
                this,
                -1,
                getString(R.string.dialog_permission_camera_take_photos_title),
                getString(R.string.dialog_permission_camera_content),
                getString(R.string.permission_dialog_cancel),
                getString(R.string.permission_dialog_setting),
                true,
                107
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_scan -> requestLocationAndScan()
            R.id.rl_camera -> checkCameraPermission()
            R.id.tv_submit -> submit()
        }
    }

    protected open fun submit() {
        submitted = true
        val pictures = ArrayList<String>()
        // Collects the File tag of every photo view, skipping the container's last child.
        for (i in 0 until ll_pic_container.childCount - 1) {
            val pic = ll_pic_container.getChildAt(i).tag as File
            pictures.add(pic.absolutePath)
        }
        // Type 3 is sent with no scanned value, so the hasScooterNo argument becomes false.
        submitReport(3, et_scooter_no.text.toString(), null, pictures, et_desc.text.toString())
    }

    /**
     * Always false here; subclasses may return true, and every updateSubmitState call passes this
     * value.
     */
    protected open fun isScooterIdScanned(): Boolean {
        return false
    }

    /**
     * Removes itself on the first call so it adjusts only once. If the scroll view is taller than
     * ll_container's bottom edge, the gap is added to the top margin, pushing the form down to end
     * at the bottom: a height of 1600 with a bottom of 1200 adds 400.
     */
    private val keyboardLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            frame.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val keyboardOverlappedHeight = scrollView.height - ll_container.bottom
            if (keyboardOverlappedHeight > 0) {
                val lp = ll_container.layoutParams as ViewGroup.MarginLayoutParams
                lp.topMargin += keyboardOverlappedHeight
                ll_container.layoutParams = lp
            }
        }
    }

    /**
     * Kept as one instance so onDestroy can remove the delayed finish posted after a successful
     * submit.
     */
    private val finishRunnable = Runnable {
        finish()
    }

    companion object {
        /**
         * Logs the screen-loaded analytics event before starting the activity.
         */
        fun launch(activity: Activity) {
            WheelsAnalytics.trackEventWithState(WheelsAnalytics.ScribeEvent.SCREEN_LOADED, WheelsAnalytics.ScreenState.REPORT_ILLEGAL_PARKING)
            activity.startActivity(Intent(activity, GCReportIllegallyParkedActivity::class.java))
        }
    }
}
