/*
 * Shows the user's redeemed offers in a swipe-to-refresh list, or an empty view when there are
 * none. The list is fetched through OfferListRequest on every resume and on every swipe, and the
 * response is passed to showOffers, which builds a fresh CouponAdapter. Tapping a row opens the
 * offer detail screen, while tapping its use-now button passes the redemption to the inherited
 * listener. A separate button opens an external app's rewards screen through a deep link, falling
 * back to its store page.
 */
package com.solrazo.cycle.android.modules.promo.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.solrazo.cycle.android.AppResourceIds
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.WheelsAnalytics.ScreenState
import com.solrazo.cycle.android.WheelsAnalytics.ScribeEvent
import com.solrazo.cycle.android.bean.GCOfferListBean
import com.solrazo.cycle.android.request.OfferListRequest
import com.solrazo.cycle.android.libcommon.AppContextHolder
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.libcommon.utils.ToastUtils
import com.solrazo.cycle.android.modules.listener.ItemClickListener
import com.solrazo.cycle.android.modules.promo.activity.GCOfferDetailActivity
import com.solrazo.cycle.android.modules.promo.adapter.CouponAdapter
import com.solrazo.cycle.android.widget.GCFontTextView
import com.solrazo.wheels.R

class RewardsFragment : BasePromoFragment() {
    companion object RewardsFragmentFactory {
        fun create(): RewardsFragment {
            return RewardsFragment()
        }
    }

    /**
     * These views are set in onCreateView, and onLoadData writes refreshLayout straight away, so
     * onLoadData must not run before the view exists.
     */
    private lateinit var emptyRootView: ConstraintLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SwipeRefreshLayout

    override fun getTitle(): String {
        return AppContextHolder.getInstance().getString(R.string.scooter_rewards)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.scooter_rewards_fragment, container, false)
        // The !! throws at inflation if the layout lacks any of these three ids.
        emptyRootView = view.findViewById(R.id.rewards_empty_view)!!
        refreshLayout = view.findViewById(R.id.refresh_layout)!!
        recyclerView = view.findViewById(R.id.recycler_view)!!
        view.findViewById<TextView>(R.id.empty_text)?.text = getString(R.string.empty_scooter_rewards_text)
        // activity may be null here, in which case the colour is resolved without a theme.
        refreshLayout.setColorSchemeColors(ResourcesCompat.getColor(resources, R.color.colorPrimary, activity?.theme))
        // A swipe runs the same fetch as onResume.
        refreshLayout.setOnRefreshListener { onLoadData() }
        view.findViewById<TextView>(R.id.btn_grab_rewards)?.setOnClickListener {
            WheelsAnalytics.trackEventWithState(ScribeEvent.BROWSE_GRABREWARDS_CLICKED, ScreenState.PROMO)
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // deep-link scheme, and the broad catch sends the user to the store instead.
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("grab://open?screenType=ALLREWARDS")
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showToast(R.string.download_grab_app)
                // The market: scheme needs an installed store app; without one, the inner catch
                // opens the same page as a web URL.
                try {
                    startActivity(Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.solrazo.passenger")))
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.solrazo.passenger")))
                }
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Every return to the fragment fetches the list again, so redemptions made elsewhere show
        // up.
        onLoadData()
    }

    override fun onLoadData() {
        // The spinner stays on until one of the two callbacks below turns it off.
        refreshLayout.isRefreshing = true
        var offerListRequest = OfferListRequest()
        offerListRequest.listener = object : ResponseListener() {
            override fun onBeanSuccess(responseBean: GCBaseBean?) {
                super.onBeanSuccess(responseBean)
                // The response can arrive after the fragment has left its activity, so views are
                // left alone once the activity is gone or finishing.
                if (activity == null || activity!!.isFinishing) return
                refreshLayout.isRefreshing = false
                // The cast assumes the request always answers with a GCOfferListBean; a null bean
                // stops the spinner and leaves the current list as it is.
                if(responseBean!= null) showOffers(responseBean as GCOfferListBean)
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                super.onError(errorCode, errorMsg)
                // Unlike the success path, this checks only for a missing activity, not a
                // finishing one.
                if (activity == null) return
                refreshLayout.isRefreshing = false
                ToastUtils.showToast(errorMsg)
            }
        }

        // The request is tagged with the activity's hash code as a string; with no activity, the
        // tag is the text "null".
        ApiRequest.sendRequest(offerListRequest, activity?.hashCode().toString())
    }

    private fun showOffers(bean: GCOfferListBean) {
        // An empty list shows the empty view and drops any earlier adapter, as after the last
        // reward was used.
        if (bean.redemptions.isEmpty()) {
            emptyRootView.visibility = View.VISIBLE
            // The tv_sd view is hidden together with the list.
            view?.findViewById<GCFontTextView>(AppResourceIds.ViewIds.tv_sd)?.visibility = View.GONE
            recyclerView.adapter = null
            return
        }

        emptyRootView.visibility = View.GONE
        // The !! throws if the fragment's view has already been destroyed.
        view!!.findViewById<GCFontTextView>(AppResourceIds.ViewIds.tv_sd)?.visibility = View.VISIBLE
        // If the fragment is detached, the view stays visible but no adapter is set.
        val currentActivity = activity ?: return
        // Each load builds a new adapter, which replaces the previous one and its click listener.
        val couponAdapter = CouponAdapter(currentActivity, bean.redemptions)
        recyclerView.layoutManager = LinearLayoutManager(currentActivity)
        recyclerView.adapter = couponAdapter
        couponAdapter.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                when (view.id) {
                /* CLICK ITEM VIEW */
                    R.id.item_coupon_view -> {
                        WheelsAnalytics.trackEventWithState(ScribeEvent.VOUCHER_CLICKED, ScreenState.PROMO)
                        // position indexes the same redemptions list that the adapter was given,
                        // so it matches the tapped row.
                        GCOfferDetailActivity.start(currentActivity, bean.redemptions[position].offer, bean.redemptions[position].redemptionID, true)
                    }

                /* CLICKED USE NOW */
                    R.id.use_now -> {
                        WheelsAnalytics.trackEventWithState(ScribeEvent.USE_NOW_CLICKED, ScreenState.PROMO)
                        // Type 1 is passed as is; with no listener set, the tap is only tracked.
                        listener?.onRedeem(1, bean.redemptions[position].offer, bean.redemptions[position].redemptionID)
                    }
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
