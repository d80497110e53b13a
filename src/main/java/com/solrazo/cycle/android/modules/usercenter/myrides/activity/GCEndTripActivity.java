/*
 * Shows the end-of-trip screen for the order carried in the launching intent. The order's fine
 * status picks the layout: an ad card with a detail fragment, or a fine notice with a payment
 * fragment. The page title reaches the fragment through its arguments. The two static launchers
 * reject null orders and statuses 0, 1 and 4, then pass the order and a history flag. onCreate and
 * onNewIntent both go through handleIntent, which swaps fragments with showFragment. Title-bar and
 * link taps send analytics whose state comes from OrderStateReceiver's current order rather than
 * the intent's.
 */
package com.solrazo.cycle.android.modules.usercenter.myrides.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrazo.cycle.android.ConnectivityAlert;
import com.solrazo.cycle.android.GCApplication;
import com.solrazo.cycle.android.WheelsAnalytics;
import com.solrazo.cycle.android.activity.BaseLoadingActivity;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest;
import com.solrazo.cycle.android.libcommon.utils.FontManager;
import com.solrazo.cycle.android.libcommon.widget.GCTitleBar;
import com.solrazo.cycle.android.modules.feedback.GCHelpCentreActivity;
import com.solrazo.cycle.android.modules.main.OrderStateReceiver;
import com.solrazo.cycle.android.span.SpanUtils;
import com.solrazo.cycle.android.widget.GCFontTextView;
import com.solrazo.wheels.R;
import com.leanplum.Leanplum;

/**
 * 结束行程
 */
public class GCEndTripActivity extends BaseLoadingActivity implements GCTitleBar.TitleItemActionListener {

    /**
     * Fragment last made visible by showFragment, null until the first call; used to hide the
     * previous fragment and to choose the slide animation.
     */
    private Fragment currentFragment;

    private GCTitleBar titleBar;

    /**
     * When true, onBackPressed does nothing, which also stops the title bar's back button from
     * leaving. Reset to false each time an intent is handled.
     */
    private boolean backBlocked = false;

    /**
     * Shown for fine status 0; fineLayout is shown instead for fine status 1, 2 or 3. Other fine
     * statuses leave both as the layout defines them.
     */
    private LinearLayout adLayout;

    private LinearLayout fineLayout;

    private TextView adTitleView;

    private TextView adSubtitleView;

    /**
     * Registered on the title bar in onCreate and unregistered in onDestroy.
     */
    private ConnectivityAlert connectivityAlert;

    /**
     * A null order, or one with status 0, 1 or 4, never opens this screen. The summary path also
     * tracks a screen-load event and marks the intent as not from history.
     */
    public static void launchSummary(Context context, GCOrderBean order) {
        if(order != null){
            if(order.getStatus() == 0 || order.getStatus() == 1 || order.getStatus() ==4) {
                return;
            }
        } else {
            return;
        }
        WheelsAnalytics.instance.trackScooterTripScreenLoaded(WheelsAnalytics.ScreenState.TRIP_SUMMARY, order.getId(), order.getBikeNo());
        Intent intent = new Intent(context, GCEndTripActivity.class);
        intent.putExtra("extra_order_bran", order);
        intent.putExtra("extra_from_history", false);
        context.startActivity(intent);
    }

    /**
     * Same guard as launchSummary, so a null order or status 0, 1 or 4 opens nothing. It sends no
     * screen-load event and flags the intent as coming from history.
     */
    public static void launchHistory(Context context, GCOrderBean order) {
        if(order != null){
            if(order.getStatus() == 0 || order.getStatus() == 1 || order.getStatus() ==4 ){
                return;
            }
        } else {
            return;
        }
        Intent intent = new Intent(context, GCEndTripActivity.class);
        intent.putExtra("extra_order_bran", order);
        intent.putExtra("extra_from_history", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before handleIntent, which toggles adLayout and fineLayout.
        setContentView(R.layout.activity_end_trip);
        ((GCApplication) GCApplication.getInstance()).scaleDisplayDensity(GCEndTripActivity.this, 375);
        titleBar = (GCTitleBar) findViewById(R.id.title_bar);
        titleBar.setOnTitleItemActionListener(this);
        adLayout = (LinearLayout) findViewById(R.id.ll_ad);
        fineLayout = (LinearLayout) findViewById(R.id.ll_fine);
        handleIntent(getIntent());
        connectivityAlert = new ConnectivityAlert(this, null, true);
        connectivityAlert.register(titleBar);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first because handleIntent reads the history flag through getIntent(),
        // not from its argument. Without it, a reused activity would keep the old flag.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;
        backBlocked = false;
        // Both launchers store the order under this key, and the same key carries it into the
        // fragment arguments.
        GCOrderBean order = (GCOrderBean)intent.getSerializableExtra("extra_order_bran");
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_order_bran", order);
        boolean isHistory = getIntent().getBooleanExtra("extra_from_history", false);
        // Fine status 0 gets the ad card and a detail fragment. Status 3 means the trip was paid;
        // any other status gets the payment-rejected title and OrderDetailFragment2.
        if (order.getFineStatus() == 0) {
            adLayout.setVisibility(View.VISIBLE);
            fineLayout.setVisibility(View.GONE);
            adTitleView = (TextView) findViewById(R.id.tv_ad_title);
            adTitleView.setTypeface(FontManager.getSanomatMedium());
            adTitleView.setOnClickListener((v)-> GCEndTripActivity.onAdTitleClick(order, v));
            adSubtitleView = (TextView) findViewById(R.id.tv_ad_subtitle);
            adSubtitleView.setTypeface(FontManager.getSanomatRegular());
            adSubtitleView.setOnClickListener((v)-> GCEndTripActivity.onAdSubtitleClick(order, v));
            if (order.getStatus() != 3) {
                bundle.putInt("extra_page_title_res_id", R.string.trip_ended_but_payment_rejected);
                WheelsAnalytics.instance.trackPaymentFailed(order.getId());
                showFragment(OrderDetailFragment2.class, bundle);
            } else {
                // A package ride within its free time, e.g. use time 300 with free time 600, is
                // titled as simply ended rather than paid.
                if (order.isInPackage() && order.getUseTime() <= order.getFreeTime()) {
                    bundle.putInt("extra_page_title_res_id", R.string.trip_ended);
                }else{
                    bundle.putInt("extra_page_title_res_id", R.string.pay_success);
                }
                // Only OrderDetailFragment receives the history flag.
                bundle.putBoolean("extra_from_history", isHistory);
                WheelsAnalytics.instance.trackPaymentSuccess(order.getId());
                showFragment(OrderDetailFragment.class, bundle);

            }
        } else if (order.getFineStatus() == 1 || order.getFineStatus() == 2 || order.getFineStatus() == 3) {
            adLayout.setVisibility(View.GONE);
            fineLayout.setVisibility(View.VISIBLE);
            GCFontTextView fineDesView = (GCFontTextView) findViewById(R.id.tv_fine_des);
            // The layout text is a format template; its placeholder is filled with the currency
            // and fine price joined as one string.
            String des = String.format(fineDesView.getText().toString(), order.getCurrency() + order.getFinePrice());
            SpannableString spannableString = new SpannableString(des);
            // Bold starts at a fixed offset of 11, so it covers the amount only when the
            // template's placeholder sits there. For example, an amount string of length 4 bolds
            // characters 11 to 14.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 11, 11 + (order.getCurrency() + order.getFinePrice()).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            fineDesView.setText(spannableString);
            TextView repeatView = (TextView) findViewById(R.id.tv_fine_repeat);
            // The last 15 characters of the repeat text become a bold, coloured link without
            // underline. Tapping it logs a nudge event keyed to the live order state, then opens
            // the help centre for this screen's order.
            SpannableString spannableStringRepeat = SpanUtils.createBoldLinkSpan(repeatView.getText().toString(), Color.parseColor("#33b7d8"),
                    repeatView.getText().length() - 15, repeatView.getText().length(), new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            GCOrderBean orderfromOrderStateReceiver = OrderStateReceiver.INSTANCE.getOrder();
                            if (orderfromOrderStateReceiver != null) {
                                // Unmatched pairs, such as fine status 3, log no nudge event but
                                // still open the help centre.
                                if (orderfromOrderStateReceiver.getFineStatus() == 2 && orderfromOrderStateReceiver.getStatus() == 3) {
                                    WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.NUDGE_CLICK, WheelsAnalytics.ScreenState.PENDING_PAYMENT);
                                } else if (orderfromOrderStateReceiver.getFineStatus() == 1 && orderfromOrderStateReceiver.getStatus() == 3) {
                                    WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.NUDGE_CLICK, WheelsAnalytics.ScreenState.PAYMENT_SUCCEED);
                                } else if (orderfromOrderStateReceiver.getFineStatus() == 2 && orderfromOrderStateReceiver.getStatus() == 2) {
                                    WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.NUDGE_CLICK, WheelsAnalytics.ScreenState.PAYMENT_FAILED);
                                }
                            }
                            GCHelpCentreActivity.startWithOrder(GCEndTripActivity.this,order);
                        }
                    });
            repeatView.setText(spannableStringRepeat);
            // 使ClickableSpan可点击
            repeatView.setMovementMethod(LinkMovementMethod.getInstance());
            // 罚单支付失败
            if (order.getFineStatus() == 2 && order.getStatus() == 2) {
                bundle.putInt("extra_page_title_res_id", R.string.trip_ended_but_payment_issue);
                WheelsAnalytics.instance.trackDefaultEvent(WheelsAnalytics.ScreenState.PAYMENT_FAILED, order.getBikeNo(), order.getUseTime(),
                        Double.valueOf(order.getBeginTime()), order.getId(), order.getCurrency() + order.getPrice(), order.getCurrency() +
                                order.getFinePrice(), order.getPaymentType(), null, "UNPAID", "UNPAID");
                Leanplum.advanceTo(WheelsAnalytics.ScreenState.PAYMENT_FAILED.getLabel());
            } else if (order.getFineStatus() == 2 && order.getStatus() == 3) {
                bundle.putInt("extra_page_title_res_id", R.string.trip_ended_but_payment_with_a_fee);
                WheelsAnalytics.instance.trackDefaultEvent(WheelsAnalytics.ScreenState.PENDING_PAYMENT,
                        order.getBikeNo(), order.getUseTime(), Double.valueOf(order.getBeginTime()), order.getId(), order.getCurrency() +
                                order.getPrice(), order.getCurrency() + order.getFinePrice(), order.getPaymentType(), null, null, null);
                Leanplum.advanceTo(WheelsAnalytics.ScreenState.PENDING_PAYMENT.getLabel());
            }
            // 罚单支付成功
            else if (order.getFineStatus() == 1 && order.getStatus() == 3) {
                bundle.putInt("extra_page_title_res_id", R.string.pay_success);
                WheelsAnalytics.instance.trackDefaultEvent(WheelsAnalytics.ScreenState.PAYMENT_SUCCEED,
                        order.getBikeNo(), order.getUseTime(), Double.valueOf(order.getBeginTime()), order.getId(), order.getCurrency() +
                                order.getPrice(), order.getCurrency() + order.getFinePrice(), order.getPaymentType(),
                        order.getFinePaymentType(), null, null);
                Leanplum.advanceTo(WheelsAnalytics.ScreenState.PAYMENT_SUCCEED.getLabel());
            }
            // Only a paid fine on a paid order counts as success; every other fine case is tracked
            // as a payment failure.
            if (order.getFineStatus() == 1 && order.getStatus() == 3) {
                WheelsAnalytics.instance.trackPaymentSuccess(order.getId());
            } else {
                WheelsAnalytics.instance.trackPaymentFailed(order.getId());
            }
            // Fine statuses 1 to 3 all end on the payment fragment.
            showFragment(OrderPaymentFragment.class, bundle);
        }
    }

    /**
     * Both ad text views report the same ad-card click for the order captured when the intent was
     * handled.
     */
    private static void onAdTitleClick(GCOrderBean bean, View v) {
        WheelsAnalytics.instance.trackAdCardClicked(bean.getId());
    }

    private static void onAdSubtitleClick(GCOrderBean bean, View v) {
        WheelsAnalytics.instance.trackAdCardClicked(bean.getId());
    }

    /**
     * Fragments are tagged by class name, so each class has at most one instance here. An existing
     * one is shown again and keeps the arguments it was created with; the new args bundle is used
     * only when a fragment is instantiated.
     */
    private void showFragment(Class<?> fragmentClz, Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(fragmentClz.getName());
        if (fragment != null) {
            transaction.show(fragment);
        } else {
            fragment = Fragment.instantiate(this, fragmentClz.getName(), args);
            // The slide animation is set only when a newly created fragment replaces
            // OrderDetailFragment2.
            if (currentFragment instanceof OrderDetailFragment2) {
                transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in,
                        R.anim.slide_right_out);
            }
            transaction.add(R.id.frame_content, fragment, fragmentClz.getName());
        }
        // currentFragment tracks the last fragment shown. The previous one is passed to
        // transaction.hide only when a different fragment becomes current.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            currentFragment = fragment;
        }
        transaction.commit();
        // Runs the commit at once, so the fragment is attached and shown before handleIntent
        // returns.
        fm.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connectivityAlert != null) connectivityAlert.unregister();
        // Cancels outstanding API requests grouped under this activity's hash code string.
        ApiRequest.cancelRequestGroup(this.hashCode() + "");
    }

    /**
     * Lets other code stop back navigation until it clears the flag or a new intent arrives.
     */
    public void setBackBlocked(boolean blocked) {
        backBlocked = blocked;
    }

    public boolean getBackBlocked() {
        return backBlocked;
    }

    @Override
    public void onBackPressed() {
        if (backBlocked) return;
        super.onBackPressed();
    }


    @Override
    public void onTitleItemAction(View v, String tag) {
        // Help and close take ids from the intent's order, but the event state comes from
        // OrderStateReceiver's order. When that order is null, only the first event of each case
        // is sent.
        GCOrderBean order = (GCOrderBean)getIntent().getSerializableExtra("extra_order_bran");
        GCOrderBean orderfromOrderStateReceiver = OrderStateReceiver.INSTANCE.getOrder();
        switch (tag) {
            case "tag_tv_right":
                WheelsAnalytics.instance.trackHelpIconClicked(order.getId());
                if (orderfromOrderStateReceiver != null) {
                    if (orderfromOrderStateReceiver.getFineStatus() == 2 && orderfromOrderStateReceiver.getStatus() == 3) {
                        WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.REPORT_ISSUE, WheelsAnalytics.ScreenState.PENDING_PAYMENT);
                    } else if (orderfromOrderStateReceiver.getFineStatus() == 1 && orderfromOrderStateReceiver.getStatus() == 3) {
                        WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.REPORT_ISSUE, WheelsAnalytics.ScreenState.PAYMENT_SUCCEED);
                    } else if (orderfromOrderStateReceiver.getFineStatus() == 2 && orderfromOrderStateReceiver.getStatus() == 2) {
                        WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.REPORT_ISSUE, WheelsAnalytics.ScreenState.PAYMENT_FAILED);
                    }
                }
                GCHelpCentreActivity.startWithOrder(this,order);
                break;
            case "tag_btn_left":
                WheelsAnalytics.instance.trackBackClicked(WheelsAnalytics.ScreenState.TRIP_SUMMARY,order.getId());
                if (orderfromOrderStateReceiver != null) {
                    if (orderfromOrderStateReceiver.getFineStatus() == 2 && orderfromOrderStateReceiver.getStatus() == 3) {
                        WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.CLOSE, WheelsAnalytics.ScreenState.PENDING_PAYMENT);
                    } else if (orderfromOrderStateReceiver.getFineStatus() == 1 && orderfromOrderStateReceiver.getStatus() == 3) {
                        WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.CLOSE, WheelsAnalytics.ScreenState.PAYMENT_SUCCEED);
                    } else if (orderfromOrderStateReceiver.getFineStatus() == 2 && orderfromOrderStateReceiver.getStatus() == 2) {
                        WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.CLOSE, WheelsAnalytics.ScreenState.PAYMENT_FAILED);
                    }
                }
               // Goes through onBackPressed, so a blocked back still logs the close events but
               // does not leave.
               onBackPressed();
                break;
            default:
                break;
        }
    }
}
