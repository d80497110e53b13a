/*
 * Shows one offer's details with a single button. The button's label and action depend on whether
 * GCPromoCodeActivity opened the screen. start packs the offer, redemption id, caller class name
 * and needVerify flag into the intent, and onCreate reads them back. A tap either goes through
 * requestRedeem to attach the offer to the current order, or sends detailIntent as a local
 * broadcast. Each path ends by launching GCMainActivity and finishing.
 */
package com.solrazo.cycle.android.modules.promo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solrazo.cycle.android.AppResourceIds
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.activity.BaseLoadingActivity
import com.solrazo.cycle.android.bean.GCOfferBean
import com.solrazo.cycle.android.bean.GCOrderBean
import com.solrazo.cycle.android.libcommon.AppContextHolder
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.modules.main.OrderStateReceiver
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity
import com.solrazo.cycle.android.modules.usercenter.myrides.activity.RoundImageView
import com.solrazo.cycle.android.request.UpdateOrderOfferIdRequest
import com.solrazo.cycle.android.widget.GCFontTextView
import com.solrazo.wheels.R

class GCOfferDetailActivity : BaseLoadingActivity() {

    /**
     * One intent is reused for every local broadcast from this screen. Each path sets its
     * "offerBean" extra before sending, and requestRedeem may also add "redemptionId".
     */
    private val detailIntent = Intent("com.pridatro.wheels.offerDetail")
    /**
     * Sent as the "offerBean" extra on the use-later paths, and when requestRedeem runs with an
     * empty offer id.
     */
    val offer: GCOfferBean? = null

    companion object {
        fun start(
            activity: Activity?,
            offer: GCOfferBean?,
            redemptionId: Long?,
            needVerify: Boolean
        ) {
            // The screen-loaded event is logged before the activity check, so it fires even when
            // activity is null and nothing starts.
            WheelsAnalytics.instance.trackEventWithState(
                WheelsAnalytics.ScribeEvent.SCREEN_LOADED,
                WheelsAnalytics.ScreenState.PROMO_DETAIL
            )
            var intent: Intent = Intent(activity, GCOfferDetailActivity::class.java)
            intent.putExtra("offerBean", offer)
            intent.putExtra("redemptionID", redemptionId)
            // onCreate compares this class name with GCPromoCodeActivity to choose use-now or
            // use-later behaviour. A null activity stores null, which counts as use later.
            intent.putExtra("activityName", activity?.javaClass?.simpleName)
            intent.putExtra("needVerify", needVerify)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.offer_detail_activity)
        findViewById<ImageView>(AppResourceIds.ViewIds.iv_back)?.setOnClickListener {

            WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.BACK_CLICKED, WheelsAnalytics.ScreenState.PROMO_DETAIL)

            this.onBackPressed()
        }
        // The cast throws if the "offerBean" extra is missing or null, so start must be given a
        // non-null offer.
        val offerBean = intent.getSerializableExtra("offerBean") as GCOfferBean
        val activityName = intent.getStringExtra("activityName")
        // A null redemptionId passed to start reads back here as 0.
        val redemId = intent.getLongExtra("redemptionID", 0L)
        // When opened from the promo code screen, the button reads "use now" on green. From any
        // other caller it reads "use later" on red.
        if (activityName == GCPromoCodeActivity::class.java.simpleName) {
            findViewById<GCFontTextView>(AppResourceIds.ViewIds.use_now)
                ?.setBackgroundResource(R.drawable.bg_rounded_rectangle_green)
            findViewById<GCFontTextView>(AppResourceIds.ViewIds.use_now)?.text = getString(R.string.use_now)

        } else {
            findViewById<GCFontTextView>(AppResourceIds.ViewIds.use_now)
                ?.setBackgroundResource(R.drawable.bg_rounded_rectangle_red)
            findViewById<GCFontTextView>(AppResourceIds.ViewIds.use_now)?.text =
                getString(R.string.use_later)
        }
        findViewById<GCFontTextView>(AppResourceIds.ViewIds.offer_des)?.text = offerBean.des
        findViewById<GCFontTextView>(AppResourceIds.ViewIds.offer_name)?.text = offerBean.name
        // Both image lookups use !!, so the layout must contain the coverImg and offer_img views
        // or onCreate crashes.
        Glide.with(this).load(offerBean.coverImg).into(
            findViewById<ImageView>(
                AppResourceIds.ViewIds.coverImg
            )!!
        )
        Glide.with(this).applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.coupon_placeholder_img)).load(offerBean.img).into(
            findViewById<RoundImageView>(AppResourceIds.ViewIds.offer_img)!!
        )

        findViewById<GCFontTextView>(AppResourceIds.ViewIds.use_now)?.setOnClickListener {
            // When OrderStateReceiver.state is 1, both labels go to the server. Use now sends the
            // offer's id, and use later sends an empty id.
            if (OrderStateReceiver.state == 1) {
                if (activityName == GCPromoCodeActivity::class.java.simpleName) {
                    requestRedeem(offerBean.id, redemId, offerBean.promoCodeUUID)
                    WheelsAnalytics.instance.trackEventWithState(
                        WheelsAnalytics.ScribeEvent.USE_NOW_CLICKED,
                        WheelsAnalytics.ScreenState.PROMO_DETAIL
                    )
                } else {
                    // With an empty offer id, requestRedeem's success handler broadcasts the offer
                    // field rather than the offer returned by the server.
                    requestRedeem("", redemId, offerBean.promoCodeUUID)
                    WheelsAnalytics.instance.trackEventWithState(
                        WheelsAnalytics.ScribeEvent.USE_LATER_CLICKED,
                        WheelsAnalytics.ScreenState.PROMO_DETAIL
                    )
                }
            } else {
                // For any other state, needVerify decides the path. With true, use now still goes
                // to the server. With false, nothing is sent to the server at all.
                if (intent.getBooleanExtra("needVerify", false)) {
                    if (activityName == GCPromoCodeActivity::class.java.simpleName) {
                        requestRedeem(offerBean.id, redemId, offerBean.promoCodeUUID)
                        WheelsAnalytics.instance.trackEventWithState(
                            WheelsAnalytics.ScribeEvent.USE_NOW_CLICKED,
                            WheelsAnalytics.ScreenState.PROMO_DETAIL
                        )
                    } else {
                        // Use later under verification sends the broadcast without any server
                        // call, then returns to the main screen.
                        detailIntent.putExtra("offerBean", offer)
                        LocalBroadcastManager.getInstance(AppContextHolder.getContext())
                            .sendBroadcast(detailIntent)
                        GCMainActivity.launch(this)
                        finish()
                        WheelsAnalytics.instance.trackEventWithState(
                            WheelsAnalytics.ScribeEvent.USE_LATER_CLICKED,
                            WheelsAnalytics.ScreenState.PROMO_DETAIL
                        )
                    }
                } else {
                    // Without verification, both labels only broadcast locally. Use now passes the
                    // offer read from the intent, and use later passes the offer field.
                    if (activityName == GCPromoCodeActivity::class.java.simpleName) {
                        detailIntent.putExtra("offerBean", offerBean)
                        WheelsAnalytics.instance.trackEventWithState(
                            WheelsAnalytics.ScribeEvent.USE_NOW_CLICKED,
                            WheelsAnalytics.ScreenState.PROMO_DETAIL
                        )
                    } else {
                        detailIntent.putExtra("offerBean", offer)
                        WheelsAnalytics.instance.trackEventWithState(
                            WheelsAnalytics.ScribeEvent.USE_LATER_CLICKED,
                            WheelsAnalytics.ScreenState.PROMO_DETAIL
                        )
                    }
                    // The broadcast is sent before GCMainActivity launches and this activity
                    // finishes, the same order requestRedeem uses.
                    LocalBroadcastManager.getInstance(AppContextHolder.getContext())
                        .sendBroadcast(detailIntent)
                    GCMainActivity.launch(this)
                    finish()
                }
            }
        }
    }

    /**
     * Shows the loading overlay and sends UpdateOrderOfferIdRequest for OrderStateReceiver's
     * current order. On success it broadcasts, launches the main screen and finishes. On error it
     * hides the loading overlay and shows the message in a dialog, leaving this screen open so the
     * user can retry.
     */
    private fun requestRedeem(offerId: String?, redemptionId: Long?, promoCode: String?) {
        showLoading(resources.getString(R.string.loading))

        // When there is no current order, the request is built with a null order id.
        val orderId: String? = OrderStateReceiver.order?.id?.toString()
        val request = UpdateOrderOfferIdRequest(offerId, orderId, redemptionId, promoCode)
        request.listener = object : ResponseListener() {
            override fun onBeanSuccess(result: GCBaseBean?) {
                super.onBeanSuccess(result)
                hideLoading()
                // The response is read as an order. When an offer id was sent, the order's offer
                // becomes the broadcast extra.
                val order = result as GCOrderBean?

                if (TextUtils.isEmpty(offerId))
                    detailIntent.putExtra("offerBean", offer)
                else {
                    detailIntent.putExtra("offerBean", order?.offer)
                    detailIntent.putExtra(
                        "redemptionId",
                        redemptionId
                    )
                }
                // When state is 1, sendStateRequest is called before the broadcast and the
                // relaunch.
                if (OrderStateReceiver.state == 1) {
                    OrderStateReceiver.sendStateRequest()
                }
                LocalBroadcastManager.getInstance(AppContextHolder.getContext())
                    .sendBroadcast(detailIntent)
                GCMainActivity.launch(this@GCOfferDetailActivity)

                finish()

            }

            override fun onError(code: Int, errorMsg: String) {
                super.onError(code, errorMsg)
                hideLoading()
                GCCommonDialogActivity.show(this@GCOfferDetailActivity, "", errorMsg, getString(R.string.ok), false)
            }
        }
        ApiRequest.sendRequest(request, this.hashCode().toString())
    }

}
