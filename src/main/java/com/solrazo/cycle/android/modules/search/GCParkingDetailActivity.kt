/*
 * Shows one parking spot, passed in the Intent as a serialized GCParkBean, with its address,
 * photo, price, a navigation button and a list of bikes fetched from the server. Launcher.start
 * puts the bean under the "parkBean" key and onCreate reads it back, binds the views and starts
 * the photo load and the bike request. A successful bike response reveals the list section and
 * adds one row per bike, each with a bell button. photoLoadFailed is shared between the Glide
 * listener and the photo tap handler, and bellEnable is shared by every bell row.
 */
package com.solrazo.cycle.android.modules.search

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.solrazo.cycle.android.AppResourceIds
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.activity.BaseLoadingActivity
import com.solrazo.cycle.android.bean.GCBikeBean
import com.solrazo.cycle.android.bean.GCParkBean
import com.solrazo.cycle.android.bean.GCParkingBikeListBean
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.content.ContentConfigManager
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.libcommon.utils.ToastUtils
import com.solrazo.cycle.android.location.NavigationHelper
import com.solrazo.cycle.android.modules.main.OrderStateReceiver
import com.solrazo.cycle.android.request.ParkingBikesRequest
import com.solrazo.cycle.android.request.RingBikesRequest
import com.solrazo.cycle.android.widget.GCFontTextView
import com.solrazo.cycle.android.widget.ImageTextView
import com.solrazo.cycle.android.widget.ShaderRoundImageView
import com.solrazo.cycle.android.widget.ShadowBatteryView
import com.solrazo.wheels.R

class GCParkingDetailActivity : BaseLoadingActivity() {

    lateinit var tv_no_deposit: TextView
    lateinit var ll_bikes: LinearLayout
    lateinit var tv_price: TextView
    lateinit var tv_address: TextView
    lateinit var tv_address_des: TextView
    lateinit var tv_navigation: TextView
    lateinit var tv_available_scooters: TextView
    lateinit var v_line: View
    lateinit var rl_ava: ImageTextView
    lateinit var iv_parking: ShaderRoundImageView
    /**
     * Written by the Glide listener in loadImage and read by the photo tap handler, so a tap
     * reloads only after a failed load.
     */
    private var photoLoadFailed: Boolean = false
    /**
     * Holds the number of the bike rung most recently, as a one-element list.
     */
    private var bikeNos: List<String>? = null
    /**
     * One flag for the whole screen, so ringing any bike disables every row's bell until its 5000
     * ms timer re-enables it.
     */
    private var bellEnable = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parking_detail)
        tv_no_deposit = findViewById(R.id.tv_no_deposit)
        ll_bikes = findViewById(R.id.ll_bikes)
        tv_price = findViewById(R.id.tv_price)
        tv_address = findViewById(R.id.tv_address)
        tv_address_des = findViewById(R.id.tv_address_des)
        tv_navigation = findViewById(R.id.tv_navigation)
        v_line = findViewById(R.id.v_line)
        tv_available_scooters = findViewById(R.id.tv_available_scooters)
        rl_ava = findViewById(R.id.rl_ava)
        iv_parking = findViewById(R.id.iv_parking)
        // The non-null cast throws if the extra is missing or of another type, so the activity has
        // to be started through Launcher.start, which uses the same key.
        val parkBean = intent.getSerializableExtra("parkBean") as GCParkBean

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            WheelsAnalytics.instance.trackBackClicked(WheelsAnalytics.ScreenState.PARKING_DETAIL,
                    OrderStateReceiver.order?.id)
            finish()
        }

        tv_address.text = parkBean.address
        tv_address_des.text = parkBean.des

        tv_navigation.setOnClickListener {
            WheelsAnalytics.instance.trackNavigateClicked(WheelsAnalytics.ScreenState.PARKING_DETAIL,
                    OrderStateReceiver.order?.id)
            NavigationHelper.openNavigation(this, parkBean.latitude, parkBean.longitude)
        }

        loadImage(parkBean.photo)

        // photoLoadFailed is set when the photo failed to load, so a tap retries it
        iv_parking.setOnClickListener {
            if (photoLoadFailed) loadImage(parkBean.photo)
        }

        // Makes the photo square once its width is known. After the first layout, the height is
        // set to the measured width, so a width of 1080 px gives a height of 1080 px. The listener
        // then removes itself, so its own setLayoutParams call does not trigger it again.
        iv_parking.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val lp = iv_parking.getLayoutParams()
                lp.height = iv_parking.getWidth()
                iv_parking.setLayoutParams(lp)
                iv_parking.getViewTreeObserver().removeOnGlobalLayoutListener(this)
            }
        })

        val billingModel = ContentConfigManager.getInstance().getConfig()?.billingModel

        // With no config or no billing model, both price views keep whatever their layout gives
        // them.
        if (billingModel != null) {
            tv_price.text = billingModel.priceDes
            val localPrice = findViewById<GCFontTextView>(AppResourceIds.ViewIds.introductoryPrice)
            // ORing in the flag keeps the paint's existing flags and adds a strike-through, so the
            // introductory price appears crossed out, for example currency "$" and price "1" give
            // a struck-out "$1".
            localPrice.paint.flags = localPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            localPrice.text = "${billingModel.currency}${billingModel.introductoryPrice}"
        }

        // When the order state is 1, no bike list is requested and only the "ontrip" event is
        // tracked, and only when an order exists. Every other state requests the bikes for this
        // parking id.
        if (OrderStateReceiver.state != 1) {
            loadBikes(parkBean.id)
            WheelsAnalytics.instance.trackParkingDetailLoaded("request", null, parkBean.id)
        } else {
            OrderStateReceiver.order?.let { WheelsAnalytics.instance.trackParkingDetailLoaded("ontrip", it.id, parkBean.id) }
        }
    }

    /**
     * Shows the preload drawable while loading and the refresh drawable on error, center-cropped
     * into iv_parking. The listener records the outcome so that a tap on the refresh image
     * retries.
     */
    private fun loadImage(photo: String?) {
        val options = RequestOptions()
        options.placeholder(R.drawable.iv_parking_preload)//加载成功之前占位图
        options.error(R.drawable.iv_parking_refresh)//加载错误之后的错误图
        options.centerCrop()

        Glide.with(this).load(photo).apply(options)
                .listener(object : RequestListener<Drawable> {
                    // Clearing photoLoadFailed stops later taps from reloading a photo that is already
                    // shown. Returning false lets Glide set the drawable itself.
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        photoLoadFailed = false
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        photoLoadFailed = true
                        return false
                    }
                })
                .into(iv_parking)
    }

    /**
     * The request is tagged with this activity's hashCode. On success the four list views are made
     * visible before the rows are built; on error the server message is shown as a long toast and
     * the section is left unchanged.
     */
    private fun loadBikes(parkId: String) {
        val parkingBikesRequest = ParkingBikesRequest(parkId)
        parkingBikesRequest.setListener(object : ResponseListener() {

            override fun onBeanSuccess(baseBean: GCBaseBean?) {
                super.onBeanSuccess(baseBean)
                // Assumes the success bean for this request is always a GCParkingBikeListBean,
                // otherwise the cast throws.
                val bikesListBean = baseBean as GCParkingBikeListBean
                ll_bikes.visibility = View.VISIBLE
                rl_ava.visibility = View.VISIBLE
                tv_available_scooters.visibility = View.VISIBLE
                v_line.visibility = View.VISIBLE
                showBikes(bikesListBean)
            }

            override fun onError(errCode: Int, errorMsg: String) {
                super.onError(errCode, errorMsg)
                ToastUtils.showLongToast(errorMsg)
            }

        })
        ApiRequest.sendRequest(parkingBikesRequest, hashCode().toString())
    }

    /**
     * An empty list adds a single empty-state row. Otherwise the loaded count is tracked and one
     * row per bike is appended to ll_bikes in list order.
     */
    @SuppressLint("SetTextI18n")
    private fun showBikes(bikesListBean: GCParkingBikeListBean) {
        val bikeList: List<GCBikeBean> = bikesListBean.bikes
        if (bikeList.isEmpty()) {
            val itemView = LayoutInflater.from(this).inflate(R.layout.item_parking_bikes_enpty, null)
            ll_bikes.addView(itemView)
        } else {
            WheelsAnalytics.instance.trackScooterListLoaded(bikeList.size)
            bikeList.forEach {
                val itemView = LayoutInflater.from(this).inflate(R.layout.item_parking_bikes, null)
                val tvBattery = itemView.findViewById<TextView>(R.id.battery_unused)
                tvBattery.text = it.batteryLevel.toString() + "%"
                // Masks the bike number. A number longer than four characters keeps only its last
                // four, so "12345678" becomes "*****5678". Shorter numbers are kept whole after
                // the stars, so "123" becomes "*****123".
                val no = if (it.no.length > 4) "*****" + it.no.substring(it.no.length - 4) else "*****" + it.no
                itemView.findViewById<TextView>(R.id.tv_scooter_id).text = no
                itemView.findViewById<TextView>(R.id.tv_distance).text = it.estimateDes
                val rlBattery = itemView.findViewById<ShadowBatteryView>(R.id.rl_battery)
                // The same battery level drives both the percentage text and the battery graphic.
                rlBattery.setRemBattery(it.batteryLevel.toFloat())
                // Re-reads the config for each row and sets the same price text that onCreate
                // already set.
                val billingModel = ContentConfigManager.getInstance().getConfig()?.billingModel

                if (billingModel != null) {
                    tv_price.text = billingModel.priceDes
                }

                val ivBell = itemView.findViewById<ImageView>(R.id.iv_bell)
                // Each row gets its own listener, bound to that row's bike and to this activity.
                ivBell.setOnClickListener(BellClickListener(it, this))

                ll_bikes.addView(itemView)
            }
        }
    }

    /**
     * Sends a ring request for one bike, passing its brand id as an Int and 0 as the third
     * argument. No listener is attached, so the response is not handled on this screen.
     */
    private fun ringBike(bikeBean: GCBikeBean) {
        bikeNos = listOf(bikeBean.no.toString())
        val ringBikesRequest = RingBikesRequest(bikeNos, bikeBean.brandId.toInt(), 0)
        ApiRequest.sendRequest(ringBikesRequest, hashCode().toString())
    }

    /**
     * Reaches into the activity's private bellEnable and ringBike, which Kotlin allows because
     * this class is nested inside the activity.
     */
    private class BellClickListener(private val bean: GCBikeBean, private val activity: GCParkingDetailActivity) : View.OnClickListener {

        override fun onClick(v: View) {
            // Taps are ignored while any bell is cooling down, so at most one ring request goes
            // out per 5000 ms window across all rows.
            if (activity.bellEnable) {
                WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.CHIRP_CLICKED, WheelsAnalytics.ScreenState.PARKING_DETAIL)
                activity.bellEnable = false
                // Shows the en_bell drawable during the cooldown; the delayed action puts dis_bell
                // back.
                v.background = ResourcesCompat.getDrawable(activity.resources, R.drawable.en_bell, activity.resources.newTheme())
                activity.ringBike(bean)
                // The reset is posted on the tapped view, so after 5000 ms it re-enables all bells
                // and restores only this view's background.
                v.postDelayed({
                    activity.bellEnable = true
                    v.background = ResourcesCompat.getDrawable(activity.resources, R.drawable.dis_bell, activity.resources.newTheme())
                }, 5000)
            }
        }

    }

    /**
     * This is how callers open the screen. The "parkBean" key here must match the one onCreate
     * reads.
     */
    companion object Launcher {
        fun start(activity: Activity, gcParkBean: GCParkBean) {
            val intent = Intent(
                    activity,
                    GCParkingDetailActivity::class.java)
            intent.putExtra("parkBean", gcParkBean)
            activity.startActivity(intent)
        }
    }

}
