/*
 * Keeps the latest ride state, order and bike in a singleton and refreshes them by polling. A
 * foreground broadcast sends one state request. Its StateCallback passes the parsed response to
 * updateState, which stores the values, starts, keeps or stops the Timer, and then broadcasts the
 * update locally. Each PollTask tick sends another request, so updateState keeps driving its own
 * polling until a background broadcast, state 2 or 3, or error 5 or 7 cancels the timer.
 */
package com.solrazo.cycle.android.modules.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.solrazo.cycle.android.GCApplication
import com.solrazo.cycle.android.bean.GCBikeBean
import com.solrazo.cycle.android.bean.GCOrderBean
import com.solrazo.cycle.android.bean.GCUseStateBean
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.config.ConfigManager
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.request.UserStateRequest
import java.util.Timer
import java.util.TimerTask

/**
 * Polls the user's ride state while the app is in the foreground and
 * sends a local broadcast on every state update.
 */
object OrderStateReceiver : BroadcastReceiver() {
    /**
     * Starts at -1, a value no branch of updateState assigns, so it marks that no state has been
     * applied yet.
     */
    var state: Int = -1
        private set
    var order: GCOrderBean? = null
        private set
    var bike: GCBikeBean? = null
        private set

    var lastUpdate: Long? = null

    private var timer: Timer? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "com.pridatro.cycle.application.foreground" -> {
                sendStateRequest()
            }
            "com.pridatro.cycle.application.background" -> {
                cancelTimer()
            }
        }
    }

    fun sendStateRequest(tag: String? = null) {
        val request = UserStateRequest(false, tag)
        request.setListener(StateCallback())
        ApiRequest.send(request)
    }

    fun updateState(newState: Int, newOrder: GCOrderBean?, newBike: GCBikeBean?) {
        // A state outside 99, 0, 1, 2 and 3 changes no field but still sends the broadcast below.
        when(newState) {
            99 -> {
                cancelTimer()
                state = newState
                order = newOrder
                startTimer()
            }
            // Only state changes here. Order and bike keep their previous values. A timer running
            // at another state's period restarts at this one's.
            0 -> {
                // From 99 the timer is kept, since 0 and 99 poll at the same connectTimeout
                // period; from 1, for example, it is cancelled.
                if (state != 0 && state != 99) cancelTimer()
                state = newState
                startTimer()
            }
            1 -> {
                // Leaving state 0, or the order behind state 99 changed: restart polling with the new period
                if (state == 0) {
                    cancelTimer()
                    state = newState
                } else if (state == 99) {
                    if (order?.isTbc != newOrder?.isTbc) {
                        cancelTimer()
                        state = newState
                    } else if (order?.endTripTm != newOrder?.endTripTm) {
                        cancelTimer()
                        state = newState
                    }
                } else {
                    // From 1 or any other state the running timer is kept, so startTimer below
                    // only starts polling if it had been stopped.
                    state = newState
                }

                order = newOrder
                bike = newBike
                startTimer()
            }
            2 -> {
                cancelTimer()
                state = newState
                order = newOrder
            }
            3 -> {
                cancelTimer()
                state = newState
                order = newOrder
            }
        }
        // Notify listeners of the state update
        LocalBroadcastManager.getInstance(GCApplication.getInstance()).sendBroadcast(Intent("com.solrazo.cycle.android.state.update"))
    }

    /**
     * Returns early while a timer exists, so callers must call cancelTimer first to change the
     * period. A delay of 0 sends the first poll at once; states 0 and 99 poll every
     * connectTimeout, all others every requestTimeout.
     */
    private fun startTimer() {
        if (timer != null) return

        timer = Timer()
        val period: Long = if (state == 0 || state == 99) {
            ConfigManager.getInstance().connectTimeout
        } else {
            ConfigManager.getInstance().requestTimeout
        }
        timer?.schedule(PollTask(), 0, period)
    }

    fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    class PollTask : TimerTask() {
        override fun run() {
            sendStateRequest()
        }

    }

    class StateCallback : ResponseListener() {
        override fun onBeanSuccess(bean: GCBaseBean?) {
            // A null bean or one of another type is ignored: no state change and no broadcast.
            val userStateBean = bean as? GCUseStateBean
            if (userStateBean != null) {
                updateState(userStateBean.type, userStateBean.info, userStateBean.bike)
            }
        }

        override fun onError(code: Int, msg: String?) {
            // Any other code leaves the timer running, so the next tick retries.
            when(code) {
                5, 7 -> {
                    // Stop polling for these error codes
                    cancelTimer()
                }
            }
        }
    }

}
