/*
 * Shows a help menu of four options and sends the rider to the matching report, fine or help page.
 * Each init method finds its views, sets a font and attaches a click handler. Most handlers log
 * the chosen option to analytics, then launch the next screen and finish this one, so going back
 * does not return here. An optional order travels in the "extra_order_bran" extra: startWithOrder
 * sets it, and initEndTripLayout and onFaultyClicked read it back. startHelpCentre leaves it out,
 * so the end-trip option keeps its layout default.
 */
package com.solrazo.cycle.android.modules.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrazo.cycle.android.WheelsAnalytics;
import com.solrazo.cycle.android.location.NavigationHelper;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.android.libcommon.utils.FontManager;
import com.solrazo.cycle.android.modules.other.GCWebpageActivity;
import com.solrazo.wheels.R;

public class GCHelpCentreActivity extends Activity {

    private TextView mTitleTxv;

    private LinearLayout mFaultyBtn;

    private TextView mFaultyTxv;

    private LinearLayout mIllegallyBtn;

    private TextView mIllegallyTxv;

    private LinearLayout mEndTripLayout;

    private TextView mEndTripTxv;

    private LinearLayout mOtherBtn;

    private TextView mOtherTxv;

    public static void startHelpCentre(Context context) {
        Intent intent = new Intent(context, GCHelpCentreActivity.class);
        context.startActivity(intent);
    }

    /**
     * The order is read back with getSerializableExtra under the same key, so it goes in as a
     * Serializable extra.
     */
    public static void startWithOrder(Context context, GCOrderBean orderBean) {
        Intent intent = new Intent(context, GCHelpCentreActivity.class);
        intent.putExtra("extra_order_bran", orderBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be in place before the init methods run, because each one looks up its
        // views with findViewById. The init methods share no state, so their order among
        // themselves does not matter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_centre);
        initTitle();
        initFaultyBtn();
        initIllegallyBtn();
        initEndTripLayout();
        initOtherBtn();
    }

    private void initTitle() {
        mTitleTxv = findViewById(R.id.tv_title);
        mTitleTxv.setTypeface(FontManager.getSanomatMedium());
    }

    private void initFaultyBtn() {
        mFaultyTxv = findViewById(R.id.tv_faulty);
        mFaultyTxv.setTypeface(FontManager.getSanomatRegular());

        mFaultyBtn = findViewById(R.id.ll_faulty);
        mFaultyBtn.setOnClickListener(view -> onFaultyClicked(view));
    }

    private void initIllegallyBtn() {
        mIllegallyTxv = findViewById(R.id.tv_illegal);
        mIllegallyTxv.setTypeface(FontManager.getSanomatRegular());

        mIllegallyBtn = findViewById(R.id.ll_illegal);
        mIllegallyBtn.setOnClickListener(view -> onIllegalClicked(view));
    }

    private void initEndTripLayout() {
        // This is null when the screen was opened through startHelpCentre, and then neither branch
        // below runs.
        GCOrderBean orderBean = (GCOrderBean) getIntent().getSerializableExtra("extra_order_bran");
        mEndTripLayout = findViewById(R.id.ll_end_trip);
        // The end-trip option appears for an order with a non-zero fine status while the country
        // code is "SG", and for an order still on its trip. Otherwise the layout keeps its
        // layout-defined visibility and gets no click listener, and mEndTripTxv stays null.
        if (orderBean != null && orderBean.getFineStatus() != 0 && "SG".equals(NavigationHelper.INSTANCE.getCountryCode())) {
            mEndTripLayout.setVisibility(View.VISIBLE);
            mEndTripTxv = findViewById(R.id.tv_end_trip);
            mEndTripTxv.setTypeface(FontManager.getSanomatRegular());
            mEndTripLayout.setOnClickListener(view -> onEndTripClicked(view));
        } else if (orderBean != null && orderBean.getStatus() == 1) {
            mEndTripLayout.setVisibility(View.VISIBLE);
            mEndTripTxv = findViewById(R.id.tv_end_trip);
            mEndTripTxv.setTypeface(FontManager.getSanomatRegular());
            mEndTripTxv.setText(R.string.help_cant_end_trip);
            mEndTripLayout.setOnClickListener(view -> onCantEndTripClicked());
        }
    }

    private void initOtherBtn() {
        mOtherTxv = findViewById(R.id.tv_other);
        mOtherTxv.setTypeface(FontManager.getSanomatRegular());

        mOtherBtn = findViewById(R.id.ll_other);
        mOtherBtn.setOnClickListener(view -> onOtherClicked(view));
    }

    private void onFaultyClicked(View view) {
        WheelsAnalytics.instance.trackHelpOptionClicked("FAULTY_SCOOTER");
        // The order is read from the intent again and passed on unchanged, so it may be null when
        // no order was given.
        GCOrderBean orderBean = (GCOrderBean) getIntent().getSerializableExtra("extra_order_bran");
        GCReportFaultyActivity.Companion.startWithOrder(this, orderBean);
        finish();
    }

    private void onIllegalClicked(View view) {
        WheelsAnalytics.instance.trackHelpOptionClicked("ILLEGAL_PARKING");
        GCReportIllegallyParkedActivity.Companion.launch(this);
        finish();
    }

    private void onEndTripClicked(View view) {
        WheelsAnalytics.instance.trackHelpOptionClicked("I_WAS_CHARGED_INCORRECTLY");
        // Opens a fixed help article with the "PARKING_FINE" label; this handler is attached only
        // by the fine-status branch.
        GCWebpageActivity.startHelpCentre(this, "https://help.example/hc/en-sg/360024176431?view=scooters", "PARKING_FINE");
        finish();
    }

    /**
     * A rider whose trips were already ended forcibly (error 2014 refreshes that count) gets the
     * page that explains why the help centre can't end this one.
     */
    private void onCantEndTripClicked() {
        // The count comes from the cached user info. Any value above zero opens the can't-end
        // page; zero or less opens the please-end page.
        if (UserInfoManager.getInstance().getUserInfo().getForcibleLockedNumber() > 0) {
            GCCantPleaseEndTripActivity.Companion.launch(this);
        } else {
            GCPleaseEndTripActivity.Companion.launch(this);
        }
        finish();
    }

    private void onOtherClicked(View view) {
        WheelsAnalytics.instance.trackHelpOptionClicked("OTHER_ISSUE");
        // Opens the general help URL from GCWebpageActivity with the REQUEST screen label, not a
        // fixed article.
        GCWebpageActivity.startHelpCentre(this, GCWebpageActivity.getHelpUrl(), WheelsAnalytics.ScreenState.REQUEST.getLabel());
        finish();
    }
}
