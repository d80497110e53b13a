/*
 * Tracks one pending pre-order and a light sensor for the unlock flow, shared through one
 * instance. attach stores the pre-order and callback. For brand id 6 it starts a Timer that
 * queries the order at once and then on every interval. Each reply is checked against the stored
 * pre-order and, by status, ends polling and reports success, broadcasts the order detail, or
 * reports an error. startLightSensor registers a listener that calls the dark callback on a
 * reading under the threshold and then unregisters itself through stopLightSensor.
 */
package com.solrazo.cycle.android.modules.unlock

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.support.v4.content.LocalBroadcastManager
import com.solrazo.cycle.android.GCApplication
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.bean.GCOrderBean
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.config.ConfigManager
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.libcommon.utils.Logger
import com.solrazo.cycle.android.modules.main.OrderStateReceiver
import com.solrazo.cycle.android.modules.unlock.bean.GCPreOrderBean
import com.solrazo.cycle.android.modules.unlock.callback.UnlockListener
import com.solrazo.cycle.android.request.RidingOrderInfoRequest
import java.util.Timer
import java.util.TimerTask

class UnlockOwnManager private constructor() {
    private var unlockCallback: UnlockListener? = null
    private var timer: Timer? = null
    private var preOrder: GCPreOrderBean? = null
    private var listening: Boolean = false
    private var darkListener: OnDarkListener? = null
    private var sensorManager: SensorManager? = null
    private var lightListener: LightSensorListener? = null

    /**
     * Replaces the callback and pre-order even when preOrder is null; a null pre-order starts
     * nothing and leaves any running timer alone.
     */
    fun attach(preOrder: GCPreOrderBean?, unlockCallback: UnlockListener?) {
        this.unlockCallback = unlockCallback
        this.preOrder = preOrder
        if (preOrder == null) {
            return
        }

        // Only brand id 6 is polled, with type 1 passed to the order request; other brands leave
        // polling as it was.
        if (preOrder.brandId == 6) {
            startPolling(preOrder.orderId, 1)
        }
    }

    // Polls the order state right away and then once per configured interval
    @Synchronized
    fun startPolling(orderId: Long?, type: Int) {
        Logger.log("GCUnlockOwnManager", ConfigManager.getInstance().getConnectTimeout().toString())
        // Cancelling first keeps at most one timer alive, so a second call restarts polling for
        // the new order instead of adding a second loop; timer is then null, so the check below
        // always passes.
        stopPolling()
        if (timer == null) {
            timer = Timer()
            // Delay 0 runs the first query at once; the connect timeout is used as the period in
            // milliseconds, and a non-positive value makes Timer.schedule throw
            // IllegalArgumentException.
            timer?.schedule(
                    object : TimerTask() {
                        override fun run() {
                            queryOrder(orderId, type)
                        }
                    },
                    0,
                    ConfigManager.getInstance().getConnectTimeout()
            )
        }
    }

    private fun stopPolling() {
        timer?.cancel()
        timer = null
    }

    private fun queryOrder(orderId: Long?, type: Int) {
        val request = RidingOrderInfoRequest(orderId, type)
        request.setListener(object : ResponseListener() {
            override fun onBeanSuccess(bean: GCBaseBean) {
                super.onBeanSuccess(bean)
                // A reply for an earlier pre-order, polled before attach replaced it, is dropped.
                if (orderId != preOrder?.orderId) return
                // The cast expects every bean from this request to be a GCOrderBean; any other
                // type throws ClassCastException here.
                val orderBean = bean as GCOrderBean
                // Statuses other than 1 to 4 leave the timer running, so the next tick queries
                // again.
                when (orderBean.status) {
                    1 -> {
                        stopPolling()
                        unlockCallback?.onUnlockSuccess(orderBean)
                        OrderStateReceiver.updateState(orderBean.status, orderBean, null)
                    }
                    2, 3 -> {
                        stopPolling()
                        val intent = Intent("com.pridatro.cycle.orderDetail")
                        intent.putExtra("orderDetail", orderBean)
                        LocalBroadcastManager.getInstance(GCApplication.getInstance()).sendBroadcast(intent)
                    }
                    4 -> {
                        stopPolling()
                        WheelsAnalytics.trackUnlockFailed(orderBean.bikeNo)
                        unlockCallback?.onUnlockError(0, orderBean.errorMsg)
                    }
                }
            }
        })
        ApiRequest.send(request)
    }

    /**
     * The listener is replaced even when already listening, so the latest caller gets the dark
     * event; without a light sensor, listening still becomes true but nothing is registered and
     * onDark never fires.
     */
    fun startLightSensor(listener: OnDarkListener) {
        darkListener = listener
        if (listening) {
            return
        }
        listening = true
        sensorManager = GCApplication.getInstance().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val light = sensorManager?.getDefaultSensor(Sensor.TYPE_LIGHT)
        if (light != null) {
            lightListener = LightSensorListener()
            sensorManager?.registerListener(lightListener, light, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    fun stopLightSensor() {
        if (listening && sensorManager != null) {
            listening = false
            sensorManager?.unregisterListener(lightListener)
            if (darkListener != null) {
                darkListener = null
            }
        }
    }

    private inner class LightSensorListener : SensorEventListener {
        // Light level below which the surroundings count as dark
        private val threshold = 20.0f

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

        }

        /**
         * For a light sensor values[0] is the ambient level in lux: a reading of 12.5 is under 20,
         * so onDark fires and the listener is removed, while 35.0 is ignored.
         */
        override fun onSensorChanged(event: SensorEvent) {
            val sensor = event.sensor

            if (sensor.type == Sensor.TYPE_LIGHT) {
                if (darkListener != null && event.values[0] < threshold) {
                    darkListener?.onDark()
                    // Stopping clears darkListener, so readings delivered afterwards fail the null
                    // check and do not repeat the callback.
                    stopLightSensor()
                }
            }
        }
    }

    interface OnDarkListener {
        fun onDark()
    }

    /**
     * The nested object is initialised on first access to instance, so the manager is created
     * lazily and once, with JVM class initialisation guarding concurrent first calls.
     */
    private object Holder {
        val instance = UnlockOwnManager()
    }

    companion object {

        val instance: UnlockOwnManager
            get() {
                return Holder.instance
            }
    }
}
