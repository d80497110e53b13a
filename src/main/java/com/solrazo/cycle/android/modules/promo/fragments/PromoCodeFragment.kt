/*
 * Lets the user enter a promo code, sends it to the server and shows the returned offer as a card,
 * or an empty state and an error dialog on failure. setupListeners connects the text field, clear
 * icon, search button and keyboard search action to requestPromo, which shows the host activity's
 * loading indicator and hands a successful result to updateOffer. updateOffer and showEmpty switch
 * between the empty view and a ViewAnimator of cards, with selectedOffer recording the offer on
 * screen. bindOffer fills whichever animator child is currently displayed. Views inside the
 * animator are found through findCachedView, whose cache is cleared in onDestroyView.
 */
package com.solrazo.cycle.android.modules.promo.fragments

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solrazo.cycle.android.AppResourceIds
import com.solrazo.cycle.android.WheelsAnalytics
import com.solrazo.cycle.android.bean.GCOfferBean
import com.solrazo.cycle.android.libcommon.AppContextHolder
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.libcommon.utils.KeyboardUtils
import com.solrazo.cycle.android.libcommon.utils.TimeUtils
import com.solrazo.cycle.android.modules.promo.activity.GCOfferDetailActivity
import com.solrazo.cycle.android.modules.promo.activity.GCPromoCodeActivity
import com.solrazo.cycle.android.request.PromoCodeRequest
import com.solrazo.cycle.android.modules.usercenter.myrides.activity.RoundImageView
import com.solrazo.cycle.android.widget.GCFontTextView
import com.solrazo.wheels.R

class PromoCodeFragment : BasePromoFragment() {

    private lateinit var searchEdit: EditText
    private lateinit var editClear: ImageView
    private lateinit var searchButton: TextView
    private lateinit var couponView: ConstraintLayout
    private lateinit var offerImage: ImageView
    private lateinit var offerNameView: TextView
    private lateinit var deadlineView: TextView
    private lateinit var useNowView: TextView
    private lateinit var emptyRootView: ConstraintLayout
    private lateinit var emptyText: TextView
    /**
     * Null means no card is showing. updateOffer sets it, showEmpty resets it, and the "use now"
     * button passes it to onRedeem.
     */
    private var selectedOffer: GCOfferBean? = null

    // Views looked up by id, kept until the view is destroyed
    private var viewCache: HashMap<Int, View?>? = null

    override fun getTitle(): String = AppContextHolder.getInstance().getString(R.string.promo_code)

    /**
     * The lateinit fields must be assigned before setupListeners runs, because the listeners read
     * them. The !! makes inflation fail at once if the layout lacks any of these ids.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.promo_code_fragment, container, false)
        searchEdit = rootView.findViewById(R.id.et_search)!!
        editClear = rootView.findViewById(R.id.edit_clear)!!
        searchButton = rootView.findViewById(R.id.tv_search)!!
        couponView = rootView.findViewById(R.id.item_coupon_view)!!
        offerImage = rootView.findViewById(R.id.offer_img)!!
        offerNameView = rootView.findViewById(R.id.offer_name)!!
        deadlineView = rootView.findViewById(R.id.deadline)!!
        useNowView = rootView.findViewById(R.id.use_now)!!
        emptyRootView = rootView.findViewById(R.id.rewards_empty_view)!!
        emptyText = rootView.findViewById(R.id.empty_text)!!
        emptyText.text = getString(R.string.enter_a_promo_code_or_purchase_a_reward_today_to_save_more)
        setupListeners()
        return rootView
    }

    private fun setupListeners() {
        searchEdit.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The clear icon shows only while the field holds at least one character.
                // INVISIBLE keeps the icon's layout space, so the field does not shift.
                editClear.visibility = if (s?.length!! > 0) View.VISIBLE else View.INVISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        editClear.setOnClickListener{
            // Clearing the text fires afterTextChanged above, which hides the icon again.
            searchEdit.setText(null)
        }
        searchButton.setOnClickListener{
            // The click is tracked even when the field is empty. The request is sent only for
            // non-empty text, and the text is not trimmed.
            WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.SEARCH_CLICKED, WheelsAnalytics.ScreenState.PROMO)
            if (searchEdit.text.toString().isNotEmpty()) {
                requestPromo(searchEdit.text.toString())
            }
        }
        // Returning true consumes the keyboard's search action. Any other action returns false and
        // keeps its default handling.
        searchEdit.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (searchEdit.text.toString().isNotEmpty()) {
                    requestPromo(searchEdit.text.toString())
                }
                true
            } else false
        }
    }

    private fun requestPromo(key: String) {
        KeyboardUtils.hideKeyboard(activity)
        // The group key is the activity's hash code as a string, or "0" when detached. The same
        // key is passed to sendRequest below, so each search calls cancelRequestGroup on the group
        // its previous request joined.
        ApiRequest.cancelRequestGroup((activity?.hashCode() ?: 0).toString())
        (activity as GCPromoCodeActivity).showLoading(resources.getString(R.string.loading))
        val promoCodeRequest = PromoCodeRequest(key)
        promoCodeRequest.setListener(object : ResponseListener() {
            override fun onBeanSuccess(bean: GCBaseBean?) {
                super.onBeanSuccess(bean)
                (activity as GCPromoCodeActivity).hideLoading()
                // A success result is treated as a GCOfferBean.
                updateOffer(bean as GCOfferBean)
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                super.onError(errorCode, errorMsg)
                WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.PROMO_ERROR_APPEARS, WheelsAnalytics.ScreenState.PROMO)
                (activity as GCPromoCodeActivity).hideLoading()
                GCCommonDialogActivity.show(activity, "", errorMsg, getString(R.string.ok), false)
                // Resetting selectedOffer here means the next successful search binds its card
                // directly, without the slide animation.
                showEmpty()
            }
        })
        ApiRequest.sendRequest(promoCodeRequest, (activity?.hashCode() ?: 0).toString())
    }

    private fun updateOffer(offer: GCOfferBean) {
        // If the same offer id comes back while the cards are visible, nothing changes, so
        // repeating a search does not animate again.
        if (selectedOffer?.id == offer.id && (findCachedView(AppResourceIds.id.viewAnimator) as ViewAnimator).visibility == View.VISIBLE) {
            return
        }
        emptyRootView.visibility = View.GONE
        (findCachedView(AppResourceIds.id.viewAnimator) as ViewAnimator).visibility = View.VISIBLE
        // Covers the first result, and the first after showEmpty: the offer fills the currently
        // displayed child in place.
        if (selectedOffer == null) {
            bindOffer(offer)
        }
        selectedOffer?.let { previousOffer ->
            // Rebind the visible card, then slide to the next card and bind the new offer on it
            bindOffer(previousOffer)
            (findCachedView(AppResourceIds.id.viewAnimator) as ViewAnimator).setInAnimation(activity, R.anim.push_up_in)
            (findCachedView(AppResourceIds.id.viewAnimator) as ViewAnimator).setOutAnimation(activity, R.anim.push_up_out)
            (findCachedView(AppResourceIds.id.viewAnimator) as ViewAnimator).showNext()
            // Example: offer A sits on child 0 and B arrives. A is rebound on child 0, showNext
            // makes child 1 displayed, and B is bound there. The push_up animations slide A out
            // and B in.
            bindOffer(offer)
        }
        selectedOffer = offer
    }

    /**
     * Every lookup goes through displayedChild, so calling this before or after showNext decides
     * which card is filled. The deadline is formatted as "dd MMM yyyy" and placed into the
     * valid_till string.
     */
    private fun bindOffer(offer: GCOfferBean) {
        (((findCachedView(AppResourceIds.id.viewAnimator) as ViewAnimator)
                .getChildAt((findCachedView(AppResourceIds.id.viewAnimator) as ViewAnimator).displayedChild))
                .findViewById<GCFontTextView>(AppResourceIds.id.offer_name))?.text = offer.name
        (((findCachedView(AppResourceIds.id.viewAnimator) as ViewAnimator)
                .getChildAt((findCachedView(AppResourceIds.id.viewAnimator) as ViewAnimator).displayedChild))
                .findViewById<GCFontTextView>(AppResourceIds.id.deadline))?.text = String.format(getString(R.string.valid_till), TimeUtils.formatDate(offer.deadline, "dd MMM yyyy"))
        // The coupon placeholder shows while Glide loads offer.img. The !! requires the displayed
        // child to contain an offer_img view.
        Glide.with(this)
                .applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.coupon_placeholder_img))
                .load(offer.img)
                .into(((findCachedView(AppResourceIds.id.viewAnimator) as ViewAnimator)
                        .getChildAt((findCachedView(AppResourceIds.id.viewAnimator) as ViewAnimator).displayedChild))
                        .findViewById<RoundImageView>(AppResourceIds.id.offer_img)!!)
        (findCachedView(AppResourceIds.id.viewAnimator) as ViewAnimator)
                .getChildAt((findCachedView(AppResourceIds.id.viewAnimator) as ViewAnimator).displayedChild)
                .setOnClickListener{
                    WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.VOUCHER_CLICKED, WheelsAnalytics.ScreenState.PROMO)
                    // Tapping the card opens the offer's detail screen with 0L and false.
                    GCOfferDetailActivity.start(activity, offer, 0L, false)
                }
        (findCachedView(AppResourceIds.id.viewAnimator) as ViewAnimator)
                .getChildAt((findCachedView(AppResourceIds.id.viewAnimator) as ViewAnimator).displayedChild)
                .findViewById<TextView>(R.id.use_now)
                ?.setOnClickListener{
                    WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.USE_NOW_CLICKED, WheelsAnalytics.ScreenState.PROMO)
                    // This reads selectedOffer when tapped, not the offer captured in this
                    // binding, so it sends whatever offer updateOffer stored last. The call is
                    // skipped when listener is null.
                    listener?.onRedeem(0, selectedOffer, null)
                }
    }

    /**
     * This also runs from the request error path, hiding the card and showing the empty view.
     */
    fun showEmpty() {
        emptyRootView.visibility = View.VISIBLE
        (findCachedView(AppResourceIds.id.viewAnimator) as ViewAnimator).visibility = View.GONE
        selectedOffer = null
    }

    fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    /**
     * The map is created lazily. A found view is cached by id, and a missing view is stored as
     * null but looked up again on the next call. The method returns null when the fragment has no
     * view yet.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!![id]
        if (cachedView == null) {
            val rootView = view ?: return null
            cachedView = rootView.findViewById(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache keeps views from a destroyed hierarchy from being returned after the
        // view is recreated.
        clearFindViewByIdCache()
    }

    companion object {
        /**
         * The fragment takes no arguments. It is created with the default constructor.
         */
        fun newInstance(): PromoCodeFragment = PromoCodeFragment()
    }
}
