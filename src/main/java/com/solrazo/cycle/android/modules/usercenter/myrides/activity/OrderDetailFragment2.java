/*
 * Shows one ride order passed in the fragment arguments: fare, payment method, reward points,
 * start time, duration and bike number. It also lets the user retry a failed payment or open the
 * payment methods. onCreate reads the order, onCreateView looks up the views, and onViewCreated
 * fills them through bindOrder and wires the clicks. Each later onResume reloads the order from
 * the server and binds it again. A retry asks for a payment id, polls that payment with a timer,
 * and on success reloads the order and opens the summary. Along the way it sets and clears the
 * host activity's back block, the loading dialog and the button states.
 */
package com.solrazo.cycle.android.modules.usercenter.myrides.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solrazo.cycle.android.GCApplication;
import com.solrazo.cycle.android.WheelsAnalytics;
import com.solrazo.cycle.android.activity.BaseLoadingActivity;
import com.solrazo.cycle.android.bean.GCOfferBean;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest;
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener;
import com.solrazo.cycle.android.libcommon.utils.DensityUtils;
import com.solrazo.cycle.android.libcommon.utils.FontManager;
import com.solrazo.cycle.android.libcommon.utils.Logger;
import com.solrazo.cycle.android.libcommon.utils.TimeUtils;
import com.solrazo.cycle.android.libcommon.utils.ToastUtils;
import com.solrazo.cycle.android.modules.main.OrderStateReceiver;
import com.solrazo.cycle.android.modules.usercenter.grabpay.GrabPayHelper;
import com.solrazo.cycle.android.request.RidingOrderInfoRequest;
import com.solrazo.wheels.R;

public class OrderDetailFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Null when the arguments lack it; then onViewCreated binds nothing and onResume never
     * refetches. fetchOrder replaces it with the server copy.
     */
    private GCOrderBean order;
    /**
     * The default applies only when the key is missing from a non-null bundle; with no bundle at
     * all the field stays 0.
     */
    private int pageTitleResId;
    private TextView tvStartTime;
    /**
     * Built on the first showFeePopup call and reused afterwards. Its text is set only then, so it
     * keeps the unit-price description of the order held at that moment.
     */
    private PopupWindow feePopup;
    /**
     * One Runnable is reused so a repeat showFeePopup can remove the pending dismissal before
     * posting it again, which restarts the delay instead of stacking two.
     */
    private Runnable hideFeePopupTask;
    /**
     * Starts true so the first pass through onResume() does not refetch the order that just came in the
     * arguments. Every later pass refetches, unless the activity is blocking back during a
     * payment.
     */
    private boolean skipNextResume = true;

    private TextView tvDurationValue;
    private TextView tvDuration;
    private TextView tvFareValue;
    private TextView tvFare;
    private TextView tvPointEarned;
    private TextView tvPointEarnedValue;
    private TextView tvOriginPrice;
    private TextView tvPayWith;

    private LinearLayout llPay;
    private TextView tvIdValue;
    private ImageView ivPayIcon;
    private TextView tvPayValue;
    private TextView btnTryAgain;
    private TextView tvCheckPaymentMethod;
    /**
     * Holds the timer returned by the status poll so onError and onDestroyView can stop it.
     */
    private CountDownTimer retryTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key string must match exactly what the caller stores in the arguments, or the
            // order stays null.
            order = (GCOrderBean) bundle.getSerializable("extra_order_bran");
            pageTitleResId = bundle.getInt("extra_page_title_res_id", R.string.title_end_trip_from_history_failed);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_payment_failed, container, false);

        TextView tvPayFailed = (TextView) rootView.findViewById(R.id.tv_page_title);
        tvPayFailed.setTypeface(FontManager.getSanomatMedium());
        tvPayFailed.setText(pageTitleResId);

        tvStartTime = (TextView) rootView.findViewById(R.id.tv_start_time);

        tvDurationValue = (TextView) rootView.findViewById(R.id.tv_duration_value);
        tvDurationValue.setTypeface(FontManager.getDinBold());
        tvDuration = (TextView) rootView.findViewById(R.id.tv_duration);
        tvDuration.setTypeface(FontManager.getSanomatRegular());

        tvFareValue = (TextView) rootView.findViewById(R.id.tv_fare_value);
        tvFareValue.setTypeface(FontManager.getDinBold());
        tvFare = (TextView) rootView.findViewById(R.id.tv_fare);
        tvFare.setTypeface(FontManager.getSanomatRegular());

        tvPayWith = (TextView) rootView.findViewById(R.id.tv_pay_with);
        tvPayWith.setTypeface(FontManager.getSanomatRegular());

        llPay = (LinearLayout) rootView.findViewById(R.id.ll_pay);

        TextView tvId = (TextView) rootView.findViewById(R.id.tv_id);
        tvId.setTypeface(FontManager.getSanomatRegular());
        tvIdValue = (TextView) rootView.findViewById(R.id.tv_id_value);
        tvIdValue.setTypeface(FontManager.getDinRegular());

        ivPayIcon = (ImageView) rootView.findViewById(R.id.iv_pay_icon);
        tvPayValue = (TextView) rootView.findViewById(R.id.tv_pay_value);
        tvPayValue.setTypeface(FontManager.getDinBold());

        btnTryAgain = (TextView) rootView.findViewById(R.id.btn_try_again);
        btnTryAgain.setTypeface(FontManager.getSanomatRegular());
        tvCheckPaymentMethod = (TextView) rootView.findViewById(R.id.tv_check_payment_method);
        tvCheckPaymentMethod.setTypeface(FontManager.getSanomatMedium());

        tvPointEarned = (TextView) rootView.findViewById(R.id.tv_point_earned);
        tvPointEarnedValue = (TextView) rootView.findViewById(R.id.tv_point_earned_value);

        tvOriginPrice = (TextView) rootView.findViewById(R.id.tv_origin_price);
        // The struck-through original price only gets text in bindOrder, when a consumed offer
        // lowered the price.
        tvOriginPrice.getPaint().setStrikeThruText(true);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an order the layout keeps its defaults and neither button gets a listener, so
        // retry and payment-method taps do nothing.
        if (order == null) {
            return;
        }

        bindOrder();
        btnTryAgain.setOnClickListener(this);
        tvCheckPaymentMethod.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches only for a GCEndTripActivity host whose back is not blocked. While a retry is
        // running the back stays blocked, so a resume then does not rebind over the payment in
        // progress.
        if (!skipNextResume && order != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof GCEndTripActivity && !((GCEndTripActivity) activity).getBackBlocked()) {
                fetchOrder((GCEndTripActivity) activity, order.getId());
            }
        }
        // Cleared unconditionally, so the first resume never refetches even if the order arrived
        // later.
        skipNextResume = false;
    }

    /**
     * Fills every order field, choosing the fare layout by package state, price and payment type;
     * fetchOrder calls it again on the same views. Example: in a package with use time 10 and free
     * time 15, the free-time label and "no charge" show and the payment row is hidden. With use
     * time 20 the price decides instead.
     */
    private void bindOrder() {
        if (order.isInPackage()) {
            // The comparison is inclusive: use time equal to free time still counts as free.
            if (order.getUseTime() <= order.getFreeTime()) {
                tvFare.setText(String.format(getString(R.string.free_time), TimeUtils.toMinutes(order.getFreeTime())));
                tvFareValue.setText(R.string.no_charge);
                // INVISIBLE keeps the space of the hidden row so the layout below does not shift,
                // unlike GONE.
                tvPayWith.setVisibility(View.INVISIBLE);
                llPay.setVisibility(View.INVISIBLE);
            } else {
                double price;
                try {
                    // Double.valueOf throws on null or non-numeric text. Both are caught and
                    // turned into -1, so an unreadable price is shown as a charge rather than as
                    // free. "0.00" parses to 0.0 and counts as free.
                    price = Double.valueOf(order.getPrice());
                } catch (Exception e) {
                    e.printStackTrace();
                    price = -1;
                }
                if (price == 0) {
                    tvFare.setText(R.string.total);
                    tvFareValue.setText(R.string.no_charge);
                    tvPayWith.setVisibility(View.INVISIBLE);
                    llPay.setVisibility(View.INVISIBLE);
                } else {
                    // Adds the info icon at the end side of the fare label and makes the label
                    // open the fee popup.
                    tvFare.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_exclamation_point, 0);
                    tvFare.setText(R.string.total);
                    // Goes through onClick, so this tap is also logged to analytics under the
                    // fare-info event.
                    tvFare.setOnClickListener(this);

                    // The price is shown as the raw server string after the currency and a space,
                    // without any number formatting.
                    tvFareValue.setText(order.getCurrency() + " " + order.getPrice());

                    switch (order.getPaymentType()) {
                        case 1: { // GrabPay wallet
                            Glide.with(this)
                                    .applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_grab_pay))
                                    .load(order.getPaymentIcon())
                                    .into(ivPayIcon);
                            tvPayValue.setTextColor(getResources().getColor(R.color.color_EE6352));
                            tvPayValue.setText(order.getCurrency() + " " + order.getPaymentBalance());
                            break;
                        }
                        case 2: { // card
                            Glide.with(this)
                                    .load(order.getPaymentIcon())
                                    .into(ivPayIcon);
                            tvPayValue.setTextColor(getResources().getColor(R.color.color_4a4a4a));
                            tvPayValue.setText(order.getPaymentCardNo());
                            break;
                        }
                        default: {
                            // other types: shown like the wallet when a balance is present
                            if (!TextUtils.isEmpty(order.getPaymentBalance())) {
                                Glide.with(this)
                                        .applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_grab_pay))
                                        .load(order.getPaymentIcon())
                                        .into(ivPayIcon);
                                tvPayValue.setTextColor(getResources().getColor(R.color.color_EE6352));
                                tvPayValue.setText(order.getCurrency() + " " + order.getPaymentBalance());
                            } else {
                                Glide.with(this)
                                        .load(order.getPaymentIcon())
                                        .into(ivPayIcon);
                                tvPayValue.setTextColor(getResources().getColor(R.color.color_4a4a4a));
                                // The amount view is removed from layout when no balance exists,
                                // leaving only the icon in the payment row.
                                tvPayValue.setVisibility(View.GONE);
                            }
                            break;
                        }
                    }
                }
            }
        } else {
            double price;
            try {
                price = Double.valueOf(order.getPrice());
            } catch (Exception e) {
                e.printStackTrace();
                price = -1;
            }
            // Same zero test as the package branch, but without changing the label text, which
            // keeps its layout value.
            if (price == 0) {
                tvFareValue.setText(R.string.no_charge);
                tvPayWith.setVisibility(View.INVISIBLE);
                llPay.setVisibility(View.INVISIBLE);
            } else {
                tvFareValue.setText(order.getCurrency() + " " + order.getPrice());

                GCOfferBean offer = order.getOffer();
                // Outside a package the fare label only gets the info icon when an offer was
                // consumed.
                if (offer != null && offer.getConsumed()) {
                    tvFare.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_exclamation_point, 0);
                    tvFare.setText(R.string.total);
                    // This lambda calls showFeePopup directly, skipping the analytics call that
                    // the onClick path makes.
                    tvFare.setOnClickListener(v -> onFareClicked(v));
                }

                switch (order.getPaymentType()) {
                    case 1: { // GrabPay wallet
                        Glide.with(this)
                                .applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_grab_pay))
                                .load(order.getPaymentIcon())
                                .into(ivPayIcon);
                        tvPayValue.setTextColor(getResources().getColor(R.color.color_EE6352));
                        tvPayValue.setText(order.getCurrency() + " " + order.getPaymentBalance());
                        break;
                    }
                    case 2: { // card
                        Glide.with(this)
                                .load(order.getPaymentIcon())
                                .into(ivPayIcon);
                        tvPayValue.setTextColor(getResources().getColor(R.color.color_4a4a4a));
                        tvPayValue.setText(order.getPaymentCardNo());
                        break;
                    }
                    default: {
                        // other types: shown like the wallet when a balance is present
                        if (!TextUtils.isEmpty(order.getPaymentBalance())) {
                            Glide.with(this)
                                    .applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_grab_pay))
                                    .load(order.getPaymentIcon())
                                    .into(ivPayIcon);
                            tvPayValue.setTextColor(getResources().getColor(R.color.color_EE6352));
                            tvPayValue.setText(order.getCurrency() + " " + order.getPaymentBalance());
                        } else {
                            Glide.with(this)
                                    .load(order.getPaymentIcon())
                                    .into(ivPayIcon);
                            tvPayValue.setTextColor(getResources().getColor(R.color.color_4a4a4a));
                            tvPayValue.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }
        }

        GCOfferBean offer = order.getOffer();
        // The original price appears only when the raw price is non-empty, parses above 0 and
        // differs as text from the charged price. Example: raw "5.00" and price "3.00" show a
        // struck "5.00". The comparison is textual, so "5.00" against "5.0" also shows it.
        if (offer != null && offer.getConsumed()) {
            String rawPrice = order.getRawPrice();
            // parsePrice returns 0 for unreadable text, so such a raw price fails the > 0 test and
            // is skipped.
            if (!TextUtils.isEmpty(rawPrice) && parsePrice(rawPrice) > 0 && !TextUtils.equals(rawPrice, order.getPrice())) {
                tvOriginPrice.setText(order.getCurrency() + " " + rawPrice);
            }
        }

        // Points are shown as "+N" only when positive; zero or negative hides both label and
        // value.
        if (order.getRewards() > 0) {
            tvPointEarned.setVisibility(View.VISIBLE);
            tvPointEarnedValue.setVisibility(View.VISIBLE);
            tvPointEarnedValue.setText("+" + order.getRewards());
        } else {
            tvPointEarned.setVisibility(View.GONE);
            tvPointEarnedValue.setVisibility(View.GONE);
        }

        tvStartTime.setText(String.format(getString(R.string.started_on), TimeUtils.formatDate(order.getBeginTime())));
        // Duration and start time are formatted by TimeUtils from the order's raw values.
        tvDurationValue.setText(TimeUtils.formatDuration(order.getUseTime()));
        tvIdValue.setText(order.getBikeNo());
    }

    private void onFareClicked(View v) {
        showFeePopup();
    }

    @Override
    public void onClick(View view) {
        // Each branch logs its analytics event with the order id before acting. All three
        // listeners are only set once an order exists, so order is non-null here.
        switch (view.getId()) {
            case R.id.btn_try_again:
                WheelsAnalytics.instance.trackRetryPaymentClicked(order.getId());
                retryPayment();
                break;
            case R.id.tv_check_payment_method:
                WheelsAnalytics.instance.trackChangePaymentMethodClicked(order.getId());
                openPaymentMethods();
                break;
            case R.id.tv_fare:
                WheelsAnalytics.instance.trackFareInfoClicked(
                        WheelsAnalytics.ScreenState.TRIP_SUMMARY, order.getId());
                showFeePopup();
                break;
        }
    }

    /**
     * Blocks back and disables both buttons before the request, so the user cannot leave or fire a
     * second retry while one is pending. Every outcome of the request re-enables them, except a
     * successful poll.
     */
    private void retryPayment() {
        final GCEndTripActivity activity = (GCEndTripActivity) getActivity();
        if (activity == null) {
            return;
        }

        activity.setBackBlocked(true);
        btnTryAgain.setEnabled(false);
        tvCheckPaymentMethod.setEnabled(false);
        btnTryAgain.setBackgroundResource(R.drawable.bg_common_button_disabled);
        activity.showLoading(getString(R.string.try_again));

        // The first argument and the null are passed through to the payment helper unchanged.
        GrabPayHelper.requestPayment(2, order.getId(), null, new GrabPayHelper.PaymentIdListener() {
            @Override
            public void onPaymentIdReceived(String id) {
                activity.hideLoading();

                // An empty id restores the controls without showing a toast.
                if (!TextUtils.isEmpty(id)) {
                    startPaymentRetry(id);
                } else {
                    activity.setBackBlocked(false);
                    btnTryAgain.setEnabled(true);
                    tvCheckPaymentMethod.setEnabled(true);
                    btnTryAgain.setBackgroundResource(R.drawable.bg_common_button_enabled);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Shows the server's message as it arrives, unlike the poll errors, which use a
                // fixed string.
                showRetryError(activity, message);
            }
        });
    }

    /**
     * Polls the payment found by the id. A reported status leads to success, while an error or the
     * poll finishing without a status shows the failure text and restores the controls.
     */
    private void startPaymentRetry(String paymentId) {
        final GCEndTripActivity activity = (GCEndTripActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.showLoading(getString(R.string.try_again));
        // Keeps the timer so it can be cancelled on a poll error and when onDestroyView() runs.
        retryTimer = GrabPayHelper.pollPaymentStatus(2, paymentId, new GrabPayHelper.PaymentStatusListener() {
            @Override
            public void onStatusReceived(int status) {
                // Any status this callback delivers is treated as paid. The buttons stay disabled
                // while the back block is lifted, and fetchOrderAndOpen then loads the order for
                // the summary.
                activity.setBackBlocked(false);
                btnTryAgain.setEnabled(false);
                btnTryAgain.setBackgroundResource(R.drawable.bg_common_button_disabled);
                tvCheckPaymentMethod.setEnabled(false);
                activity.hideLoading();
                ToastUtils.showToast(getString(R.string.pay_success));
                fetchOrderAndOpen(activity, order.getId());
            }

            @Override
            public void onError(int errorCode, String message) {
                // Stops the timer so no further polls or an onFinished call follow this error.
                retryTimer.cancel();
                showRetryError(activity, getString(R.string.try_again_fail));
            }

            @Override
            public void onFinished() {
                showRetryError(activity, getString(R.string.try_again_fail));
            }
        });
    }

    /**
     * Shared by every failure path: drops the loading dialog, lifts the back block and re-enables
     * both buttons before toasting the message.
     */
    private void showRetryError(GCEndTripActivity activity, String message) {
        activity.hideLoading();
        activity.setBackBlocked(false);
        btnTryAgain.setEnabled(true);
        tvCheckPaymentMethod.setEnabled(true);
        btnTryAgain.setBackgroundResource(R.drawable.bg_common_button_enabled);
        ToastUtils.showToast(message);
    }

    /**
     * Reloads the order into the field and rebinds the page. It runs from onResume, so returning
     * from the payment-method screen shows the current state.
     */
    private void fetchOrder(final BaseLoadingActivity activity, Long orderId) {
        if (activity == null) {
            return;
        }
        RidingOrderInfoRequest request = new RidingOrderInfoRequest(orderId, 0);
        request.setListener(new ResponseListener() {
            @Override
            public void onBeanSuccess(GCBaseBean response) {
                super.onBeanSuccess(response);
                activity.hideLoading();

                // Replaces the field that onClick and showFeePopup read. An already built fee
                // popup keeps its old text.
                order = (GCOrderBean) response;
                bindOrder();
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                activity.hideLoading();

                ToastUtils.showToast(msg);
            }
        });
        // The loading dialog shows after the listener is set and before sending. Both callbacks
        // hide it.
        activity.showLoading(getString(R.string.processing));
        ApiRequest.sendRequest(request, String.valueOf(activity.hashCode()));
    }

    /**
     * Loads the paid order without touching this fragment's field. It then updates the shared
     * OrderStateReceiver state before launching the summary with that fresh order.
     */
    private void fetchOrderAndOpen(final BaseLoadingActivity activity, Long orderId) {
        if (activity == null) {
            return;
        }
        RidingOrderInfoRequest request = new RidingOrderInfoRequest(orderId, 0);
        request.setListener(new ResponseListener() {
            @Override
            public void onBeanSuccess(GCBaseBean response) {
                super.onBeanSuccess(response);
                activity.hideLoading();

                GCOrderBean order = (GCOrderBean) response;
                // The state and last-update id are written before launchSummary, so whatever opens
                // next sees the paid order.
                OrderStateReceiver.INSTANCE.updateState(3, order, null);
                OrderStateReceiver.INSTANCE.setLastUpdate(order.getId());
                GCEndTripActivity.launchSummary(activity, order);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                activity.hideLoading();

                ToastUtils.showToast(msg);
            }
        });
        activity.showLoading(getString(R.string.loading));
        ApiRequest.sendRequest(request, String.valueOf(activity.hashCode()));
    }

    private void openPaymentMethods() {
        BaseLoadingActivity activity = (BaseLoadingActivity) getActivity();
        GrabPayHelper.openGrabPay(activity);
    }

    /**
     * Shows the unit-price description above the fare label, then hides it after three seconds.
     */
    private void showFeePopup() {
        if (order == null) {
            return;
        }
        if (feePopup == null) {
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_fee, null);
            TextView tvDesc = (TextView) rootView.findViewById(R.id.tv_desc);
            tvDesc.setTypeface(FontManager.getSanomatRegular());
            tvDesc.setText(order.getUnitPriceDes());
            // Measuring with unspecified size gives a height before the popup is shown, which the
            // placement below needs.
            rootView.measure(0, 0);
            // The focusable flag and outside-touchable setting let a tap outside close the popup.
            feePopup = new PopupWindow(rootView, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            feePopup.setOutsideTouchable(true);
        }

        int[] location = new int[2];
        tvFare.getLocationOnScreen(location);
        int height = feePopup.getContentView().getMeasuredHeight();
        // Example: label top at y=800, popup height 200 and density 2 give y = 800 - 200 + 32 =
        // 632. A label width of 300 gives x = 300 - 54 = 246 from the screen's start edge.
        feePopup.showAtLocation(tvFare, Gravity.START | Gravity.TOP,
                tvFare.getWidth() - DensityUtils.dpToPx(GCApplication.getInstance(), 27f),
                location[1] - height + DensityUtils.dpToPx(GCApplication.getInstance(), 16f));

        if (hideFeePopupTask == null) {
            hideFeePopupTask = () -> dismissFeePopup();
        } else {
            tvFare.removeCallbacks(hideFeePopupTask);
        }
        // Three seconds after each show, the same task dismisses the popup.
        tvFare.postDelayed(hideFeePopupTask, 3000);
    }

    /**
     * Checks isShowing so a popup that is absent or already closed is left alone.
     */
    private void dismissFeePopup() {
        if (feePopup != null && feePopup.isShowing()) {
            feePopup.dismiss();
        }
    }

    /**
     * Clears the pending dismissal, closes the popup and stops the poll, so none of them run
     * against views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (tvFare != null && hideFeePopupTask != null) {
            tvFare.removeCallbacks(hideFeePopupTask);
        }
        dismissFeePopup();
        if (retryTimer != null) {
            retryTimer.cancel();
        }
    }

    /**
     * Returns 0 when the text is null or not numeric, logging the bad value. A real "0" and
     * unreadable text therefore look the same to callers.
     */
    private double parsePrice(String price) {
        double result = 0;
        try {
            result = Double.parseDouble(price);
        } catch (Exception e) {
            Logger.error("GCOrderDetailFragment parse2Double s = " + price);
        }
        return result;
    }
}
