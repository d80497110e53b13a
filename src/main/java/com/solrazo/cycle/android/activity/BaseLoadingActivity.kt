/*
 * Base activity that gives subclasses two loading overlays and a blacklist dialog. showLoading
 * adds a small centred overlay once and afterwards only shows and hides it. showFullscreenLoading
 * adds a full-screen overlay, which hideFullscreenLoading removes and discards. Between onStart
 * and onStop, a local-broadcast receiver listens for RequestManager.blackListAction and shows a
 * two-button dialog. The shared GCCommonDialogActivity.dialogShowing flag guards that dialog, and
 * onActivityResult resets the flag.
 */
package com.solrazo.cycle.android.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity
import com.solrazo.cycle.android.libcommon.net.api.RequestManager
import com.solrazo.cycle.android.modules.feedback.GCHelpCentreActivity
import com.solrazo.wheels.R

abstract class BaseLoadingActivity : AppCompatActivity() {

    private var loadingView: View? = null
    private var loadingText: TextView? = null

    private var fullscreenLoadingView: View? = null

    /**
     * Inflated and attached on the first call only; later calls make the same view visible and
     * replace its text, so the text matches the latest call.
     */
    fun showLoading(text: String) {
        if (loadingView == null) {
            loadingView = LayoutInflater.from(this).inflate(R.layout.layout_loading, null)
            loadingText = loadingView?.findViewById<View>(R.id.tv_text) as TextView?
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            addContentView(loadingView, params)
        }
        loadingView?.visibility = View.VISIBLE
        // loadingText is null if the layout has no tv_text view, in which case the text is
        // silently skipped.
        loadingText?.text = text
    }

    fun hideLoading() {
        if (loadingView != null) {
            loadingView!!.visibility = View.GONE
        }
    }

    /**
     * The text is applied only when the view is inflated; a second call while the overlay is still
     * attached just makes it visible and keeps the earlier text.
     */
    fun showFullscreenLoading(text: String) {
        if (fullscreenLoadingView == null) {
            val layoutInflater = LayoutInflater.from(this)
            fullscreenLoadingView = layoutInflater.inflate(R.layout.layout_loading_fullscreen, null)
            val textView = fullscreenLoadingView?.findViewById<TextView>(R.id.tv_text)
            textView?.text = text
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            params.gravity = Gravity.CENTER
            addContentView(fullscreenLoadingView, params)
        } else {
            fullscreenLoadingView!!.visibility = View.VISIBLE
        }
    }

    fun hideFullscreenLoading() {
        if (fullscreenLoadingView != null) {
            fullscreenLoadingView!!.visibility = View.GONE
            // Removing the view from its parent and then nulling the field makes the next
            // showFullscreenLoading inflate and add a fresh view.
            val parent = fullscreenLoadingView!!.parent as ViewGroup
            parent.removeView(fullscreenLoadingView)
            fullscreenLoadingView = null
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2008 is the request code passed to showTwoButtonDialog below. Result code 2 opens the help
        // centre.
        if (requestCode == 2008) {
            if (resultCode == 2) {
                GCHelpCentreActivity.startHelpCentre(this)
            }
            // Cleared for every result of this request, so a later blacklist broadcast can show
            // the dialog again.
            GCCommonDialogActivity.dialogShowing = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here so onStart registers, and onStop unregisters, the same instance; the
        // lateinit field must be set before onStart runs.
        blackListReceiver = BlackListReceiver()
    }

    override fun onStart() {
        super.onStart()
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.registerReceiver(
            blackListReceiver,
            IntentFilter(RequestManager.blackListAction)
        )
    }

    override fun onStop() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.unregisterReceiver(blackListReceiver)
        super.onStop()
    }

    private lateinit var blackListReceiver: BlackListReceiver

    private inner class BlackListReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // While the shared flag is set, further blacklist broadcasts are ignored, so repeated
            // broadcasts do not stack dialogs.
            if (!GCCommonDialogActivity.dialogShowing) {
                GCCommonDialogActivity.dialogShowing = true
                GCCommonDialogActivity.showTwoButtonDialog(
                    this@BaseLoadingActivity,
                    -1,
                    null,
                    intent.getStringExtra("errorMsg"),
                    "Cancel",
                    "Help Centre",
                    true,
                    2008
                )
            }
        }
    }
}
