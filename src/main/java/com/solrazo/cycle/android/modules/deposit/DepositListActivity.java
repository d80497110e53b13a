/*
 * Pages through the rider's deposit payment records using a time cursor. Each request sends
 * lastTime, and the response's getLastTime becomes the cursor for the next page. Pull-to-refresh
 * resets the cursor to 0 and replaces the items, while load-more appends. The loading flag lets
 * one request run at a time; any call made while one is running is dropped. A TipView header shows
 * a placeholder when nothing has loaded.
 */
package com.solrazo.cycle.android.modules.deposit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.solrazo.cycle.android.activity.BaseLoadingActivity;
import com.solrazo.cycle.android.bean.GCDepositListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest;
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener;
import com.solrazo.cycle.android.libcommon.utils.FontManager;
import com.solrazo.cycle.android.libcommon.widget.TipView;
import com.solrazo.cycle.android.request.DepositPaymentDetailListRequest;
import com.solrazo.wheels.R;

public class DepositListActivity extends BaseLoadingActivity {

    /**
     * 0 asks for the first page and also marks a load as a replacement rather than an append.
     */
    private double lastTime = 0;
    /**
     * Set before a request goes out and cleared in both callbacks.
     */
    private boolean loading = false;

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TipView tipView;
    private CollapsingToolbarLayout collapsingToolbar;

    private DepositAdapter adapter;

    /**
     * Entry point used by DepositActivity's title bar.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DepositListActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_list);
        initViews();
        setupListeners();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // Created in code and added as the list header. Its image and text are set only once a
        // load leaves the adapter empty.
        tipView = new TipView(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // Sets the end padding to the inset the toolbar keeps at its start beside the navigation
        // icon, and zeroes the other sides.
        int horizontalInset = toolbar.getContentInsetStartWithNavigation();
        toolbar.setPadding(0, 0, horizontalInset, 0);

        collapsingToolbar = findViewById(R.id.ctl_title);
        collapsingToolbar.setCollapsedTitleTypeface(FontManager.getSanomatMedium());
        collapsingToolbar.setExpandedTitleTypeface(FontManager.getSanomatMedium());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DepositAdapter();
        adapter.setHeaderView(tipView);
        recyclerView.setAdapter(adapter);
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private void setupListeners() {
        adapter.setLoadMoreListener(this::loadMore);
        refreshLayout.setOnRefreshListener(this::refresh);
        // The first load is not started by a swipe, so the spinner is turned on by hand.
        refreshLayout.setRefreshing(true);
        // lastTime is still 0 here, so this fetches the first page.
        loadTransactions(lastTime);
    }

    private void loadMore() {
        loadTransactions(lastTime);
    }

    private void refresh() {
        lastTime = 0;
        loadTransactions(lastTime);
    }

    /**
     * The callback captures time to decide whether to replace or append. That choice follows the
     * cursor sent, not the cursor current at response time.
     */
    private void loadTransactions(double time) {
        // A refresh made while a load-more is running is dropped. The spinner then stops when the
        // running request finishes.
        if (loading) {
            return;
        }
        loading = true;
        DepositPaymentDetailListRequest request = new DepositPaymentDetailListRequest(time);
        request.setListener(new ResponseListener() {
            @Override public void onBeanSuccess(GCBaseBean baseBean) {
                refreshLayout.setRefreshing(false);
                loading = false;
                // A null bean leaves the items and the cursor unchanged but still clears the
                // loading flag.
                if (baseBean != null) {
                    GCDepositListBean bean = (GCDepositListBean) baseBean;
                    if (time == 0) {
                        // The footer is shown again before a fresh first page, since an earlier
                        // short page may have hidden it.
                        adapter.showFooter();
                        adapter.setItems(bean.getTransactionList());
                    } else {
                        adapter.addItems(bean.getTransactionList());
                    }
                    // a full page of 20 means more items may follow
                    if (bean.getTransactionList() == null || bean.getTransactionList().size() == 0 ||
                            bean.getTransactionList().size() < 20) {
                        // For example, a page of 12 hides the footer so no more loads fire. A page
                        // of 20 calls resetLoadingMore so the next scroll to the end can ask for
                        // more.
                        adapter.hideFooter();
                    } else {
                        adapter.resetLoadingMore();
                    }
                    lastTime = bean.getLastTime();
                }
                // Also runs when the bean is null, so a first load that returns nothing still
                // shows the placeholder.
                if (adapter.isEmpty()) {
                    tipView.setImage(R.drawable.icon_no_details);
                    tipView.setTipString(R.string.no_details_deposit);
                }
            }

            // Errors only stop the spinner and let load-more fire again. No message is shown and
            // the items already loaded stay.
            @Override public void onError(int errorCode, String errorMsg) {
                refreshLayout.setRefreshing(false);
                loading = false;
                adapter.resetLoadingMore();
            }
        });
        // The request is tagged with the activity's hash code as a string.
        ApiRequest.sendRequest(request, hashCode() + "");
    }
}
