/*
 * Hosts a two-tab pager of promo code and rewards fragments and turns a redeem callback from
 * either one into a return to the main screen. The companion launcher logs a screen-load event and
 * starts the activity. onCreate wires up the tabs, their titles, tab analytics and the redeem
 * listener. A redeem either broadcasts the offer directly or first has the server attach it to the
 * current order, then launches the main activity and finishes this one.
 */
package com.solrazo.cycle.android.modules.promo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.widget.ImageView
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.activity.BaseLoadingActivity
import com.solrazo.cycle.android.bean.GCOfferBean
import com.solrazo.cycle.android.bean.GCOrderBean
import com.solrazo.cycle.android.libcommon.AppContextHolder
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.libcommon.utils.KeyboardUtils
import com.solrazo.cycle.android.modules.main.OrderStateReceiver
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity
import com.solrazo.cycle.android.modules.promo.adapter.PromoPagerAdapter
import com.solrazo.cycle.android.modules.promo.listener.OfferRedeemListener
import com.solrazo.cycle.android.modules.promo.fragments.BasePromoFragment
import com.solrazo.cycle.android.modules.promo.fragments.PromoCodeFragment
import com.solrazo.cycle.android.modules.promo.fragments.RewardsFragment
import com.solrazo.cycle.android.request.UpdateOrderOfferIdRequest
import com.solrazo.wheels.R

class GCPromoCodeActivity : BaseLoadingActivity(), OfferRedeemListener {
  companion object Launcher {
    fun launch(activity: Activity) {
      // The screen-load event is logged on each launch call, before the activity starts, so a
      // recreated screen does not log it again.
      WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.SCREEN_LOADED,
          WheelsAnalytics.ScreenState.PROMO)

      val intent = Intent(activity, GCPromoCodeActivity::class.java)
      activity.startActivity(intent)
    }
  }

  /**
   * List order fixes the tab positions: index 0 is the promo code fragment and index 1 is the
   * rewards fragment, which is what the tab analytics below assume.
   */
  private val fragments = mutableListOf<BasePromoFragment>()
  /**
   * One Intent is reused for every broadcast, so extras put by an earlier redeem stay on it unless
   * a later call overwrites the same key.
   */
  val offerDetailIntent = Intent("com.pridatro.wheels.offerDetail")

  init {
    fragments.add(PromoCodeFragment.newInstance())
    fragments.add(RewardsFragment.create())
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.promo_code_activity)

    val tabLayout = findViewById<TabLayout>(R.id.tab_layout)!!
    val viewPager = findViewById<ViewPager>(R.id.view_pager)!!
    val ivBack = findViewById<ImageView>(R.id.iv_back)!!
    ivBack.setOnClickListener {
      onBackPressed()
    }

    val adapter = PromoPagerAdapter(supportFragmentManager, fragments)
    viewPager.adapter = adapter
    // setupWithViewPager creates the tabs from the adapter, so the title loop below must run after
    // it or getTabAt would find no tab.
    tabLayout.setupWithViewPager(viewPager)
    tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabReselected(tab: TabLayout.Tab?) {
      }

      override fun onTabUnselected(tab: TabLayout.Tab?) {
      }

      override fun onTabSelected(tab: TabLayout.Tab?) {
        val tabId = tab?.position
        if (tabId == null) {
          return
        }

        if (tabId == 0) {
          WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.PROMO_TAB_CLICKED,
              WheelsAnalytics.ScreenState.PROMO)
        } else if (tabId == 1) {
          WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.REWARDS_TAB_CLICKED,
              WheelsAnalytics.ScreenState.PROMO)
        }
      }
    })

    // Each tab's text is replaced with its fragment's own title, and each fragment gets this
    // activity as its redeem listener; indexOf maps a fragment to its tab position.
    fragments.forEach { fragment ->
      val tab = tabLayout.getTabAt(fragments.indexOf(fragment))
      tab?.setText(fragment.getTitle())
      fragment.setOfferRedeemListener(this)
    }

    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {
      }

      override fun onPageSelected(position: Int) {
      }

      // This fires on every scroll step, so any open keyboard closes as soon as a swipe starts.
      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        KeyboardUtils.hideKeyboard(this@GCPromoCodeActivity)
      }
    })
  }

  /**
   * The pager restores its own fragment instances when the screen is recreated: those get the
   * listener here, as the ones made in init do.
   */
  override fun onAttachFragment(fragment: Fragment?) {
    super.onAttachFragment(fragment)
    (fragment as? BasePromoFragment)?.setOfferRedeemListener(this)
  }

  override fun onRedeem(type: Int, bean: GCOfferBean?, redemptionId: Long?) {
    // Types other than 0 and 1 do nothing. Type 0 calls the server only when
    // OrderStateReceiver.state is 1; otherwise it broadcasts the offer without putting a
    // redemptionId and closes the screen. Type 1 always calls the server.
    when (type) {
      0 -> {
        if (OrderStateReceiver.state == 1) {
          redeemOffer(offerId = bean?.id, redemptionId = redemptionId, promoCodeUuid = bean?.promoCodeUUID)
        } else {
          offerDetailIntent.putExtra("offerBean", bean)
          LocalBroadcastManager.getInstance(AppContextHolder.getContext()).sendBroadcast(offerDetailIntent)

          GCMainActivity.launch(this)
          this.finish()
        }
      }

      1 -> redeemOffer(offerId = bean?.id, redemptionId = redemptionId, promoCodeUuid = bean?.promoCodeUUID)
    }
  }

  /**
   * 领取奖励
   */
  private fun redeemOffer(offerId: String?, redemptionId: Long?, promoCodeUuid: String?) {
    // The loading indicator stays until one of the listener callbacks below hides it.
    showLoading(getString(R.string.loading))

    // The order id is null when OrderStateReceiver holds no order, and every argument is passed
    // through even when null.
    val request = UpdateOrderOfferIdRequest(offerId, OrderStateReceiver.order?.id?.toString(), redemptionId,
        promoCodeUuid)

    request.setListener(object : ResponseListener() {
      override fun onBeanSuccess(bean: GCBaseBean?) {
        hideLoading()

        val orderBean = bean as GCOrderBean?
        if (orderBean?.offer == null) {
          return
        }

        offerDetailIntent.putExtra("redemptionId", redemptionId)
        offerDetailIntent.putExtra("offerBean", orderBean.offer)
        LocalBroadcastManager.getInstance(AppContextHolder.getContext()).sendBroadcast(offerDetailIntent)

        // This is the same state check as in onRedeem; the receiver's timer is cancelled only in
        // that state, after the broadcast has been sent.
        if (OrderStateReceiver.state == 1) {
          OrderStateReceiver.cancelTimer()
        }

        GCMainActivity.launch(this@GCPromoCodeActivity)
        this@GCPromoCodeActivity.finish()
      }

      override fun onError(errorCode: Int, errorMsg: String) {
        super.onError(errorCode, errorMsg)
        hideLoading()
        // An error keeps this screen open and shows the server's message in a dialog with an empty
        // title.
        GCCommonDialogActivity.show(this@GCPromoCodeActivity, "", errorMsg, getString(R.string.ok), false)
      }
    })
    ApiRequest.sendRequest(request, hashCode().toString())
  }
}
