/*
 * Shows a no-connection alert while registered, by listening for the system connectivity
 * broadcast. register builds a ConnectivityReceiver and registers it on the activity. Depending on
 * showAsPopup, the receiver either shows a PopupWindow at the bottom of the anchor or toggles the
 * visibility of a separate fallback view. unregister unregisters the receiver registered by
 * register, dismisses any popup and clears the reference.
 */
package com.solrazo.cycle.android

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import com.solrazo.cycle.android.libcommon.utils.FontManager
import com.solrazo.wheels.R

class ConnectivityAlert(
    private val activity: Activity,
    private val anchorView: View? = null,
    private val showAsPopup: Boolean = true
) {
    /**
     * Set by register and cleared by unregister; unregister uses it to detach the same receiver
     * instance that was registered.
     */
    private var receiver: ConnectivityReceiver? = null

    /**
     * The anchor passed here positions the popup and decides whether the alert may show; the
     * constructor's anchorView is only the fallback view used when showAsPopup is false.
     */
    fun register(anchor: View) {
        receiver = ConnectivityReceiver(anchor, anchorView, showAsPopup)
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        activity.registerReceiver(this.receiver, filter)
    }

    fun unregister() {
        val ref = receiver
        if (ref != null) {
            activity.unregisterReceiver(ref)
            ref.popupWindow?.dismiss()
        }
        receiver = null
    }

    class ConnectivityReceiver(
        private val anchor: View,
        private val fallbackView: View?,
        private val showAsPopup: Boolean
    ) :
        BroadcastReceiver() {

        var popupWindow: PopupWindow? = null
            private set

        /**
         * The popup is inflated once per receiver and only in popup mode; otherwise popupWindow
         * stays null and the safe calls on it below do nothing.
         */
        init {
            if (showAsPopup) {
                val popupLayout =
                    LayoutInflater.from(anchor.context).inflate(R.layout.window_net_alert, null)

                val tvNoConnection = popupLayout.findViewById<View>(R.id.tv_no_connection) as TextView
                tvNoConnection.typeface = FontManager.getSanomatMedium()
                val tvCheckConnection =
                    popupLayout.findViewById<View>(R.id.tv_check_connection) as TextView
                tvCheckConnection.typeface = FontManager.getSanomatRegular()

                // Full screen width with height wrapping the layout, shown later at the anchor's
                // bottom gravity.
                popupWindow = PopupWindow(popupLayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }

        override fun onReceive(context: Context, intent: Intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {

                val conMgr = context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // A null active network means no network at all, so the else branch below repeats
                // the disconnected handling.
                val info = conMgr.activeNetworkInfo
                if (info != null) {
                    if (info.isConnected) {
                        if (showAsPopup) {
                            // Reconnecting hides the alert immediately, whatever the anchor's
                            // visibility.
                            popupWindow?.dismiss()
                        } else {
                            fallbackView?.visibility = View.GONE
                        }
                    } else {
                        // The alert is shown only while the anchor is visible; the change is
                        // posted to the anchor's message queue rather than applied inside
                        // onReceive.
                        if (anchor.visibility == View.VISIBLE) {
                            if (showAsPopup) {
                                anchor.post { popupWindow?.showAtLocation(anchor, Gravity.BOTTOM, 0, 0) }
                            } else {
                                anchor.post { fallbackView?.visibility = View.VISIBLE }
                            }
                        }
                    }
                } else {
                    if (anchor.visibility == View.VISIBLE) {
                        if (showAsPopup) {
                            anchor.post {
                                popupWindow?.showAtLocation(
                                    anchor,
                                    Gravity.BOTTOM,
                                    0,
                                    0
                                )
                            }
                        } else {
                            anchor.post { fallbackView?.visibility = View.VISIBLE }
                        }
                    }
                }
            }
        }
    }
}
