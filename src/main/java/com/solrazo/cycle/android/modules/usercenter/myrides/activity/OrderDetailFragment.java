/*
 * Displays one finished ride order and lets the user rate it. onCreate reads the order from the
 * arguments, onCreateView binds and styles the views, and onViewCreated fills in the fare,
 * payment, time, bike and reward fields. It then calls loadPackageStatus, which on every path ends
 * in adjustLayoutHeight. That call clips the root view by the rating container's height after the
 * next layout pass. A star change grows the root back to fullHeight. A successful rating shrinks
 * the root by the height of the hidden tags, then collapses it 10 s later. The fullHeight and
 * containerHeight fields are shared by all these height animations, and onDestroyView cancels the
 * animators and any pending callbacks.
 */
package com.solrazo.cycle.android.modules.usercenter.myrides.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solrazo.cycle.android.GCApplication;
import com.solrazo.cycle.android.WheelsAnalytics;
import com.solrazo.cycle.android.activity.BaseLoadingActivity;
import com.solrazo.cycle.android.bean.GCBundleStatusInfoBean;
import com.solrazo.cycle.android.bean.GCOfferBean;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest;
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener;
import com.solrazo.cycle.android.libcommon.config.ConfigManager;
import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.android.libcommon.utils.DensityUtils;
import com.solrazo.cycle.android.libcommon.utils.FontManager;
import com.solrazo.cycle.android.libcommon.utils.Logger;
import com.solrazo.cycle.android.libcommon.utils.TimeUtils;
import com.solrazo.cycle.android.libcommon.utils.ToastUtils;
import com.solrazo.cycle.android.request.BundleStatusInfoRequest;
import com.solrazo.cycle.android.request.RateTripRequest;
import com.solrazo.cycle.android.widget.GCRatingBar;
import com.solrazo.cycle.android.widget.TagLayout;
import com.solrazo.wheels.R;

import java.util.Map;

public class OrderDetailFragment extends Fragment {

    private GCOrderBean order;
    private LinearLayout payLayout;
    private TextView startTime;
    private TextView durationValue;
    private TextView durationLabel;
    private TextView fareValue;
    private TextView fareLabel;
    private TextView bikeNoValue;
    private ImageView payIcon;
    private TextView payValue;
    private GCRatingBar ratingBar;
    private Button submitButton;
    private ProgressBar progressBar;
    private TextView feedbackAlert;
    private TextView ridesLeft;
    private View rootView;
    private TextView rateText;
    private ViewGroup ratingContainer;
    private TagLayout tagLayout;
    private Transition ratingTransition;
    /**
     * Measured root height while the rating container is visible, recorded once in
     * adjustLayoutHeight; it stays 0 if the container was hidden at that time.
     */
    private int fullHeight;
    /**
     * Measured rating container height; fullHeight minus this gives the clipped root height used
     * at start and after collapse.
     */
    private int containerHeight;
    /**
     * Non-null from the first star change on, so it also acts as the once-only flag for the expand
     * animation.
     */
    private ValueAnimator ratingHeightAnimator;
    private ValueAnimator tagsHeightAnimator;
    private ValueAnimator collapseAnimator;
    /**
     * When true, loadPackageStatus sends no request and hides the rides-left line.
     */
    private boolean fromHistory;

    /**
     * Created on the first tooltip request and reused afterwards, so its description text is set
     * only once, from the order at that time.
     */
    private PopupWindow feePopup;
    /**
     * Created once; it is removed and posted again on every show, so the 3 s timer restarts from
     * the latest tap.
     */
    private Runnable hideFeeRunnable;
    private TextView payWith;
    private TextView pointEarnedLabel;
    private TextView pointEarnedValue;
    private TextView originPrice;
    private int pageTitleResId;
    private TextView experienceText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            // Transitions need API 19; on older devices ratingTransition stays null and
            // submitRating hides the tags without the inflated transition.
            ratingTransition = TransitionInflater.from(context).inflateTransition(R.transition.trans_rate);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no bundle, order stays null and onViewCreated returns early. The title falls
        // back to the history-success string and fromHistory to false.
        Bundle arguments = getArguments();
        if (null != arguments) {
            // The key must match the sender's spelling exactly; a value of another type makes the
            // cast throw ClassCastException.
            order = (GCOrderBean) arguments.getSerializable("extra_order_bran");
            pageTitleResId = arguments.getInt("extra_page_title_res_id", R.string.title_end_trip_from_history_success);
            fromHistory = arguments.getBoolean("extra_from_history", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here (attachToRoot false). rootView is kept because every height animation
        // writes to its layout params.
        rootView = inflater.inflate(R.layout.fragment_order_deatil, container, false);
        TextView pageTitle = rootView.findViewById(R.id.tv_page_title);
        pageTitle.setTypeface(FontManager.getSanomatMedium());
        pageTitle.setText(pageTitleResId);
        startTime = rootView.findViewById(R.id.tv_start_time);
        durationValue = rootView.findViewById(R.id.tv_duration_value);
        durationValue.setTypeface(FontManager.getDinBold());
        durationLabel = rootView.findViewById(R.id.tv_duration);
        durationLabel.setTypeface(FontManager.getSanomatRegular());
        fareValue = rootView.findViewById(R.id.tv_fare_value);
        fareValue.setTypeface(FontManager.getDinBold());
        fareLabel = rootView.findViewById(R.id.tv_fare);
        fareLabel.setTypeface(FontManager.getSanomatRegular());
        payWith = rootView.findViewById(R.id.tv_pay_with);
        payWith.setTypeface(FontManager.getSanomatRegular());
        TextView bikeId = rootView.findViewById(R.id.tv_id);
        bikeId.setTypeface(FontManager.getSanomatRegular());
        bikeNoValue = rootView.findViewById(R.id.tv_id_value);
        bikeNoValue.setTypeface(FontManager.getDinRegular());
        payLayout = rootView.findViewById(R.id.ll_pay);
        payIcon = rootView.findViewById(R.id.iv_pay_icon);
        payValue = rootView.findViewById(R.id.tv_pay_value);
        payValue.setTypeface(FontManager.getDinBold());
        ratingBar = rootView.findViewById(R.id.rating_bar);
        submitButton = rootView.findViewById(R.id.btn_submit);
        submitButton.setTypeface(FontManager.getSanomatRegular());
        progressBar = rootView.findViewById(R.id.progress);
        feedbackAlert = rootView.findViewById(R.id.tv_feedback_alert);
        ridesLeft = rootView.findViewById(R.id.tv_rides_left);
        rateText = rootView.findViewById(R.id.tv_rate);
        ratingContainer = rootView.findViewById(R.id.ccl_container);
        tagLayout = rootView.findViewById(R.id.tag_container);
        tagLayout.setTags(ConfigManager.getInstance().getContactNumber());
        // Each selection change reports the full set of selected tag ids, not only the tag that
        // was tapped.
        tagLayout.setOnTagSelectedListener(
                this::reportTagSelection
        );
        pointEarnedLabel = rootView.findViewById(R.id.tv_point_earned);
        pointEarnedValue = rootView.findViewById(R.id.tv_point_earned_value);
        originPrice = rootView.findViewById(R.id.tv_origin_price);
        // The strike-through is set on the paint, so any text set later in onViewCreated shows
        // crossed out; the view stays empty unless a consumed offer gives a different raw price.
        originPrice.getPaint().setStrikeThruText(true);
        experienceText = rootView.findViewById(R.id.tv_tags);
        return rootView;
    }

    private void reportTagSelection() {
        // Tags are wired in onCreateView, before onViewCreated checks the order, so a tap can
        // arrive with no order.
        if (order == null) return;
        WheelsAnalytics.instance.trackFeedbackTagClicked(order.getId(), tagLayout.getSelectTagIds());
    }

    private void adjustLayoutHeight() {
        // One-shot listener that waits for the root's first full measurement. Only when the rating
        // container is visible does it fix the root height to fullHeight minus containerHeight,
        // cutting the rating area off the bottom. Example: root 1200 px, container 400 px, so the
        // root becomes 800 px.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, because requestLayout below starts another layout pass that would
                // otherwise run this listener again.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (ratingContainer.getVisibility() == View.VISIBLE) {
                    fullHeight = rootView.getMeasuredHeight();
                    containerHeight = ratingContainer.getMeasuredHeight();
                    rootView.getLayoutParams().height = fullHeight - containerHeight;
                    rootView.requestLayout();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an order the views keep their layout defaults, and no submit or rating listener
        // is attached.
        if (order == null) return;

        if (order.isInPackage()) {
            // Equal use and free time counts as free. Example: use 600, free 900 takes this
            // branch; use 901, free 900 goes on to the price check.
            if (order.getUseTime() <= order.getFreeTime()) {
                fareLabel.setText(String.format(getString(R.string.free_time), TimeUtils.toMinutes(order.getFreeTime())));
                fareValue.setText(R.string.no_charge);
                // INVISIBLE keeps the space of the payment views, so the rows below do not move
                // up.
                payWith.setVisibility(View.INVISIBLE);
                payLayout.setVisibility(View.INVISIBLE);
            } else {
                // The -1 sentinel means a null or unparsable price is not treated as free.
                // Example: "0.00" gives 0 and shows no charge; "abc" stays -1, takes the charged
                // branch and shows the raw string.
                double price = -1d;
                try {
                    price = Double.valueOf(order.getPrice());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (price == 0d) {
                    fareLabel.setText(R.string.total);
                    fareValue.setText(R.string.no_charge);
                    payWith.setVisibility(View.INVISIBLE);
                    payLayout.setVisibility(View.INVISIBLE);
                } else {
                    // The info icon is placed at the end side and follows the layout direction;
                    // tapping the label opens the fee tooltip.
                    fareLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_exclamation_point, 0);
                    fareLabel.setText(R.string.total);
                    fareLabel.setOnClickListener(this::onPriceClicked);
                    fareValue.setText(order.getCurrency() + " " + order.getPrice());
                    // Type 2 is the only case that shows the card number. Type 1, and any other
                    // type with a non-empty balance, pass ic_grab_pay as the placeholder.
                    // The rest load the icon alone.
                    switch (order.getPaymentType()) {
                        case 2:
                            Glide.with(this)
                                    .load(order.getPaymentIcon())
                                    .into(payIcon);
                            payValue.setText(order.getPaymentCardNo());
                            payValue.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            Glide.with(this)
                                    .applyDefaultRequestOptions(new RequestOptions()
                                            .placeholder(R.drawable.ic_grab_pay))
                                    .load(order.getPaymentIcon())
                                    .into(payIcon);
                            payValue.setVisibility(View.GONE);
                            break;
                        default:
                            if (TextUtils.isEmpty(order.getPaymentBalance())) {
                                Glide.with(this)
                                        .load(order.getPaymentIcon())
                                        .into(payIcon);
                                payValue.setVisibility(View.GONE);
                            } else {
                                Glide.with(this)
                                        .applyDefaultRequestOptions(new RequestOptions()
                                                .placeholder(R.drawable.ic_grab_pay))
                                        .load(order.getPaymentIcon())
                                        .into(payIcon);
                                payValue.setVisibility(View.GONE);
                            }
                    }
                }
            }
        } else {
            // Outside a package, the label gets the icon and tooltip only for a consumed offer;
            // otherwise it keeps its layout text.
            GCOfferBean offer = order.getOffer();
            if (offer != null && offer.getConsumed()) {
                fareLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_exclamation_point, 0);
                fareLabel.setText(R.string.total);
                fareLabel.setOnClickListener(this::onOfferClicked);
            }
            // Same sentinel as in the package branch: only a price that parses to exactly zero
            // counts as no charge.
            double price = -1d;
            try {
                price = Double.valueOf(order.getPrice());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (price == 0d) {
                fareValue.setText(R.string.no_charge);
                payWith.setVisibility(View.INVISIBLE);
                payLayout.setVisibility(View.INVISIBLE);
            } else {
                fareValue.setText(order.getCurrency() + " " + order.getPrice());
                // Mirrors the payment switch in the package branch; the two must be changed
                // together to keep the payment row the same in both cases.
                switch (order.getPaymentType()) {
                    case 2:
                        Glide.with(this)
                                .load(order.getPaymentIcon())
                                .into(payIcon);
                        payValue.setText(order.getPaymentCardNo());
                        payValue.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        Glide.with(this)
                                .applyDefaultRequestOptions(new RequestOptions()
                                        .placeholder(R.drawable.ic_grab_pay))
                                .load(order.getPaymentIcon())
                                .into(payIcon);
                        payValue.setVisibility(View.GONE);
                        break;
                    default:
                        if (TextUtils.isEmpty(order.getPaymentBalance())) {
                            Glide.with(this)
                                    .load(order.getPaymentIcon())
                                    .into(payIcon);
                            payValue.setVisibility(View.GONE);
                        } else {
                            Glide.with(this)
                                    .applyDefaultRequestOptions(new RequestOptions()
                                            .placeholder(R.drawable.ic_grab_pay))
                                    .load(order.getPaymentIcon())
                                    .into(payIcon);
                            payValue.setVisibility(View.GONE);
                        }
                }
            }
        }

        GCOfferBean offer = order.getOffer();
        // The struck-through original price is shown only for a consumed offer whose raw price
        // parses above 0 and whose text differs from the charged price. Example: raw "5.00", price
        // "3.00" gives the currency followed by 5.00, crossed out.
        if (offer != null && offer.getConsumed()) {
            String rawPrice = order.getRawPrice();
            if (!TextUtils.isEmpty(rawPrice) && parsePrice(rawPrice) > 0) {
                if (!TextUtils.equals(rawPrice, order.getPrice()))
                    originPrice.setText(order.getCurrency() + " " + rawPrice);
            }
        }
        // Example: 20 rewards shows "+20"; zero or negative hides both the label and the value.
        if (order.getRewards() > 0) {
            pointEarnedLabel.setVisibility(View.VISIBLE);
            pointEarnedValue.setVisibility(View.VISIBLE);
            pointEarnedValue.setText("+" + order.getRewards());
        } else {
            pointEarnedLabel.setVisibility(View.GONE);
            pointEarnedValue.setVisibility(View.GONE);
        }
        startTime.setText(String.format(getString(R.string.started_on), TimeUtils.formatDate(order.getBeginTime())));
        durationValue.setText(TimeUtils.formatDuration(order.getUseTime()));
        bikeNoValue.setText(order.getBikeNo());
        // A non-zero rating means the ride was already rated (null: not rated). The stars are
        // fixed, and the hidden container also stops adjustLayoutHeight from shrinking the root.
        if (order.getRating() != null && order.getRating() != 0) {
            ratingBar.setClickable(false);
            ratingContainer.setVisibility(View.GONE);
            ratingBar.setStar(order.getRating());
            rateText.setText(R.string.you_rated_your_trip);
        } else {
            ratingBar.setStar(0);
            rateText.setText(R.string.rate_your_trip);
        }
        // These listeners are attached only after the order check above, and submitRating relies
        // on that for a non-null order.
        submitButton.setOnClickListener(this::onSubmitClicked);
        ratingBar.setOnRatingChangeListener(this::onRatingChanged);

        // Runs last so the height measured in adjustLayoutHeight includes every text and
        // visibility set above.
        loadPackageStatus();
    }

    /**
     * Returns 0 for null or unparsable input, after logging the raw string, so such a value fails
     * the above-zero test.
     */
    private double parsePrice(String rawPrice) {
        double ret = 0;
        try {
            ret = Double.parseDouble(rawPrice);
        } catch (Exception e) {
            Logger.log("GCOrderDetailFragment parse2Double s = " + rawPrice);
        }
        return ret;
    }

    /**
     * onPriceClicked and onOfferClicked both lead to the same tooltip; only which one is attached
     * to the fare label differs.
     */
    private void onPriceClicked(View view) {
        showFeeTooltip();
    }

    private void onOfferClicked(View view) {
        showFeeTooltip();
    }

    private void onSubmitClicked(View view) {
        submitRating();
    }

    /**
     * Each star change is tracked, but the expansion runs once. The non-null animator blocks a
     * restart until onDestroyView() clears it. It grows the root from its clipped height back to fullHeight
     * over 500 ms.
     */
    private void onRatingChanged(float rating) {
        // The float rating is truncated for analytics, e.g. 3.5 is reported as 3.
        if (order != null)
            WheelsAnalytics.instance.trackFeedbackStarClicked(order.getId(), (int) rating);
        int curHeight = rootView.getHeight();
        if (curHeight != fullHeight && ratingHeightAnimator == null) {
            ratingHeightAnimator = ValueAnimator.ofInt(curHeight, fullHeight);
            ratingHeightAnimator.setDuration(500);
            ratingHeightAnimator.addUpdateListener(this::updateRootHeight);
            ratingHeightAnimator.start();
        }

        // Any rating below 5 shows the improvement text; only a full 5 shows the positive text.
        if (rating < 5.0f) {
            experienceText.setText(R.string.improve_your_experience);
        } else {
            experienceText.setText(R.string.great_your_experience);
        }
    }

    /**
     * Applies each animated frame as the root's fixed height; the anonymous listener and the
     * collapse runnable each keep their own copy of this logic.
     */
    private void updateRootHeight(ValueAnimator valueAnimator) {
        int value = (Integer) valueAnimator.getAnimatedValue();
        rootView.getLayoutParams().height = value;
        rootView.requestLayout();
    }

    /**
     * Every path ends with exactly one call to adjustLayoutHeight: history, no host activity,
     * request success and request error.
     */
    private void loadPackageStatus() {
        if (fromHistory) {
            ridesLeft.setVisibility(View.GONE);
            adjustLayoutHeight();
            return;
        }
        // getActivity() may return null; the layout is still collapsed, but no request is sent.
        final BaseLoadingActivity activity = ((BaseLoadingActivity) getActivity());
        if (null == activity) {
            adjustLayoutHeight();
            return;
        }
        BundleStatusInfoRequest request = new BundleStatusInfoRequest();
        request.setListener(new ResponseListener() {
            @Override
            public void onBeanSuccess(GCBaseBean response) {
                super.onBeanSuccess(response);
                GCBundleStatusInfoBean bean = (GCBundleStatusInfoBean) response;
                // Copies the package days, times and status into the cached user info and stores
                // it back; this is skipped when UserInfoManager has no user info.
                GCUserInfoBean userInfo = UserInfoManager.getInstance().getUserInfo();
                if(userInfo != null) {
                    userInfo.setPackageLeftDays(bean.getPackageLeftDays());
                    userInfo.setPackageLeftTimes(bean.getPackageLeftTimes());
                    userInfo.setPackageStatus(bean.getPackageStatus());
                    UserInfoManager.getInstance().setUserInfo(userInfo);
                }
                // Only status 1 shows the rides-left line with the remaining count; any other
                // status hides it.
                if (bean.getPackageStatus() == 1) {
                    ridesLeft.setVisibility(View.VISIBLE);
                    ridesLeft.setText(String.format(OrderDetailFragment.this.getString(R.string.rides_left), bean.getPackageLeftTimes()));
                    ridesLeft.setTypeface(FontManager.getSanomatMedium());
                } else {
                    ridesLeft.setVisibility(View.GONE);
                }
                // Called after the rides-left visibility is set, so the measured full height
                // includes or leaves out that line correctly.
                adjustLayoutHeight();
            }

            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                ridesLeft.setVisibility(View.GONE);
                // On error the rides-left line is hidden and the activity's loading indicator is
                // turned off before the layout is clipped.
                activity.hideLoading();
                adjustLayoutHeight();
            }
        });
        // The request is passed the host activity's hashCode as a string; submitRating passes the
        // same string.
        ApiRequest.sendRequest(request, activity.hashCode() + "");
    }

    /**
     * Sends the chosen stars and selected tag ids. A successful rating locks the stars, leaves
     * only the selected tags and animates the root smaller; a failure restores the form so the
     * user can try again.
     */
    private void submitRating() {
        // The int cast truncates, so any star value below 1 counts as unrated and only brings up
        // the prompt dialog.
        if ((int) ratingBar.getStarStep() <= 0) {
            GCCommonDialogActivity.show(getActivity(), "", getString(R.string.rate_your_ride), getString(R.string.confirm), false);
            return;
        }
        final BaseLoadingActivity activity = ((BaseLoadingActivity) getActivity());
        if (null == activity) {
            return;
        }
        // order is non-null here, because the submit listener is only attached after the order
        // check in onViewCreated.
        WheelsAnalytics.instance.trackFeedbackSubmitted(order.getId(), (int) ratingBar.getStarStep(), tagLayout.getSelectTagIds());
        // The button is disabled and hidden while the request is pending, so a second tap cannot
        // send another rating; onError shows it again.
        submitButton.setEnabled(false);
        submitButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        RateTripRequest request = new RateTripRequest(order.getId(), ((int) ratingBar.getStarStep()), tagLayout.getSelectTagIds());
        request.setListener(new ResponseListener() {
            @Override
            public void onRawMapSuccess(Map<String, String> results) {
                super.onRawMapSuccess(results);
                rateText.setText(R.string.you_rated_your_trip);
                ratingBar.setClickable(false);
                progressBar.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                feedbackAlert.setVisibility(View.VISIBLE);
                // Measured before hideUnselected, so the difference after the next layout is the
                // height taken by the removed tags.
                final int tagsInitHeight = tagLayout.getMeasuredHeight();
                if (Build.VERSION.SDK_INT >= 19 && ratingTransition != null) {
                    // The transition animates the tag views themselves; the root height is
                    // animated separately by the listener below.
                    TransitionManager.beginDelayedTransition(tagLayout, ratingTransition);
                }
                tagLayout.hideUnselected();
                tagLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        tagLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // A tag layout that became GONE counts as 0 height. Example: tags 300 px
                        // before and 100 px after give value 200, so a 1200 px root animates to
                        // 1000 px.
                        int tagsNewHeight = tagLayout.getVisibility() == View.GONE ? 0 : tagLayout.getMeasuredHeight();
                        int value = tagsInitHeight - tagsNewHeight;
                        int curHeight = rootView.getHeight();
                        tagsHeightAnimator = ValueAnimator.ofInt(curHeight, curHeight - value);
                        tagsHeightAnimator.setDuration(500);
                        tagsHeightAnimator.addUpdateListener(this::updateRootHeight);
                        tagsHeightAnimator.start();
                    }

                    // Same per-frame height update as the fragment's method; this one drives
                    // tagsHeightAnimator.
                    private void updateRootHeight(ValueAnimator valueAnimator) {
                        int value = (Integer) valueAnimator.getAnimatedValue();
                        rootView.getLayoutParams().height = value;
                        rootView.requestLayout();
                    }
                });

                // After 10 s collapseRunnable shrinks the root to the collapsed height. onDestroyView()
                // removes this callback if the view goes first.
                feedbackAlert.postDelayed(collapseRunnable, 10000);
            }

            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                // Puts the form back as it was before submitting and shows the server's message as
                // a toast.
                rateText.setText(R.string.rate_your_trip);
                ratingBar.setClickable(true);
                submitButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                feedbackAlert.setVisibility(View.GONE);
                ToastUtils.showToast(message);
            }
        });
        ApiRequest.sendRequest(request, String.valueOf(activity.hashCode()));
    }

    /**
     * Builds the popup on first use, shows it above the fare label and closes it 3 s after the
     * most recent tap.
     */
    private void showFeeTooltip() {
        WheelsAnalytics.instance.trackFareInfoClicked(WheelsAnalytics.ScreenState.TRIP_SUMMARY, order.getId());
        if (order == null) return;

        if (feePopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_fee, null);
            TextView desc = (TextView) view.findViewById(R.id.tv_desc);
            desc.setTypeface(FontManager.getSanomatRegular());
            desc.setText(order.getUnitPriceDes());
            // measure(0, 0) passes an UNSPECIFIED spec, giving the content's natural height, which
            // is read below as contentHeight.
            view.measure(0, 0);
            // Created with wrap-content size and as focusable.
            feePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            feePopup.setOutsideTouchable(true);
        }
        // 获取需要在其上方显示的控件的位置信息
        int[] location = new int[2];
        fareLabel.getLocationOnScreen(location);
        // 在控件上方显示
        int contentHeight = feePopup.getContentView().getMeasuredHeight();
        // The y value puts the popup's bottom 16 dp below the label's top on screen. Example:
        // label top 900 px, popup 200 px and 16 dp as 32 px give y = 732. The x value is the label
        // width less 27 dp, measured from the start edge.
        feePopup.showAtLocation(fareLabel, Gravity.TOP | Gravity.START,
                fareLabel.getWidth() - DensityUtils.dpToPx(GCApplication.getContext(), 27),
                location[1] - contentHeight + DensityUtils.dpToPx(GCApplication.getContext(), 16));
        // The first show creates the runnable; later shows drop the pending one so only one
        // dismiss is queued.
        if (hideFeeRunnable == null) {
            hideFeeRunnable = this::dismissFeeTooltip;
        } else
            fareLabel.removeCallbacks(hideFeeRunnable);
        fareLabel.postDelayed(hideFeeRunnable, 3000);
    }

    private void dismissFeeTooltip() {
        // Does nothing when the popup was never built or is already closed.
        if (feePopup != null && feePopup.isShowing()) feePopup.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each animator is nulled after cancelling, so a recreated view can run the once-only
        // expand animation again.
        if (ratingHeightAnimator != null) {
            ratingHeightAnimator.removeAllUpdateListeners();
            ratingHeightAnimator.cancel();
        }
        ratingHeightAnimator = null;
        if (tagsHeightAnimator != null) {
            tagsHeightAnimator.removeAllUpdateListeners();
            tagsHeightAnimator.cancel();
        }
        tagsHeightAnimator = null;
        // Only update listeners are removed here; cancel still calls the AnimatorListenerAdapter's
        // onAnimationEnd, which hides the rating container.
        if (collapseAnimator != null) {
            collapseAnimator.removeAllUpdateListeners();
            collapseAnimator.cancel();
        }
        collapseAnimator = null;
        // Pending dismiss and collapse callbacks are dropped so neither runs against a discarded
        // view; a tooltip still showing is closed now.
        if (null != fareLabel && null != hideFeeRunnable) {
            fareLabel.removeCallbacks(hideFeeRunnable);
        }
        dismissFeeTooltip();
        if (null != feedbackAlert) {
            feedbackAlert.removeCallbacks(collapseRunnable);
        }
    }

    // Shrinks the root view back and hides the rating container once feedback was sent.
    private Runnable collapseRunnable = new Runnable() {
        @Override
        public void run() {
            // Animates from the current height down to the same clipped height adjustLayoutHeight
            // set. Example: 1000 px now, fullHeight 1200 and containerHeight 400 gives 800 px.
            int curHeight = rootView.getHeight();
            int value = fullHeight - containerHeight;
            collapseAnimator = ValueAnimator.ofInt(curHeight, value);
            collapseAnimator.setDuration(500);
            collapseAnimator.addUpdateListener(valueAnimator -> updateRootHeight(valueAnimator));
            collapseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The container is hidden only after the shrink ends, so its content stays
                    // visible while the root closes over it.
                    ratingContainer.setVisibility(View.GONE);
                }
            });
            collapseAnimator.start();
        }

        // Per-frame height update for collapseAnimator, matching the fragment's updateRootHeight.
        private void updateRootHeight(ValueAnimator valueAnimator) {
            int value = (Integer) valueAnimator.getAnimatedValue();
            rootView.getLayoutParams().height = value;
            rootView.requestLayout();
        }
    };
}
