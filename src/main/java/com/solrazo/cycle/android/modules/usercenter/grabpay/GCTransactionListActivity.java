/*
 * Shows a paged list of payment transactions under a collapsing toolbar, with pull-to-refresh and
 * load-more. onCreate builds the views, then wires the listeners and starts the first load.
 * Refresh and load-more both go through loadTransactions, which replaces or appends adapter items.
 * The lastTime cursor from each response feeds the next request, and the shared loading flag
 * blocks overlapping requests. A TipView header shows an empty-list or network-error message.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.solrazo.cycle.android.WheelsAnalytics;
import com.solrazo.cycle.android.activity.BaseLoadingActivity;
import com.solrazo.cycle.android.bean.GCTransactionListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest;
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener;
import com.solrazo.cycle.android.libcommon.utils.FontManager;
import com.solrazo.cycle.android.libcommon.widget.TipView;
import com.solrazo.cycle.android.request.PaymentDetailListRequest;
import com.solrazo.wheels.R;

public class GCTransactionListActivity extends BaseLoadingActivity {

  private Toolbar toolbar;
  private CollapsingToolbarLayout collapsingToolbar;
  private RecyclerView recyclerView;
  private SwipeRefreshLayout swipeRefreshLayout;
  private TipView tipView;
  private TransactionAdapter adapter;

  /**
   * Paging cursor sent with each request. A value of 0 asks for the first page, and each
   * successful response replaces it with its own last time.
   */
  private double lastTime = 0;

  /**
   * Set before a request is sent and cleared in both callbacks, so a refresh or load-more that
   * arrives while a request is in flight is dropped.
   */
  private boolean loading = false;

  /**
   * Logs the screen-loaded event before starting the screen; no new-task flag is added, so the
   * context should be an Activity.
   */
  public static void launch(Context context) {
    WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.SCREEN_LOADED, WheelsAnalytics.ScreenState.GRABPAY_ACTIVITY);
    Intent intent = new Intent(context, GCTransactionListActivity.class);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_transaction_list);
    initViews();
    // Must run after initViews, because the listeners and the first load use the adapter and
    // refresh layout created there.
    setUpListeners();
  }

  private void initViews() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
    swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
    tipView = new TipView(this);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setNavigationOnClickListener(this::onBackClicked);
    toolbar.setPadding(0, 0, toolbar.getContentInsetStartWithNavigation(), 0);

    collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.ctl_title);
    collapsingToolbar.setCollapsedTitleTypeface(FontManager.getSanomatMedium());
    collapsingToolbar.setExpandedTitleTypeface(FontManager.getSanomatMedium());

    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new TransactionAdapter();
    adapter.setHeaderView(tipView);
    recyclerView.setAdapter(adapter);
  }

  private void onBackClicked(View view) {
    WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.BACK_CLICKED, WheelsAnalytics.ScreenState.GRABPAY_ACTIVITY);
    onBackPressed();
  }

  private void setUpListeners() {
    adapter.setLoadMoreListener(this::loadNextPage);
    swipeRefreshLayout.setOnRefreshListener(this::refresh);
    // The spinner is shown by hand for the first load, since the widget shows it only on a user
    // swipe; both callbacks turn it off.
    swipeRefreshLayout.setRefreshing(true);
    loadTransactions(lastTime);
  }

  private void loadNextPage() {
    loadTransactions(lastTime);
  }

  private void refresh() {
    // If a page load is still in flight, this refresh is dropped, and the spinner stays until that
    // load's callback clears it.
    lastTime = 0;
    loadTransactions(lastTime);
  }

  // A time of 0 loads the first page and replaces the list; any other value appends the next page.
  private void loadTransactions(final double time) {
    if (loading) {
      return;
    }

    loading = true;

    PaymentDetailListRequest request = new PaymentDetailListRequest(time);

    request.setListener(new ResponseListener() {
      @Override public void onBeanSuccess(GCBaseBean data) {
        swipeRefreshLayout.setRefreshing(false);
        loading = false;

        if (data != null) {
          GCTransactionListBean bean = (GCTransactionListBean) data;
          if (time == 0) {
            // Every first-page load shows the footer again, undoing an earlier hideFooter; the
            // size check below can hide it once more.
            adapter.showFooter();
            adapter.setItems(bean.getTransactionList());
          } else {
            adapter.addItems(bean.getTransactionList());
          }

          // Fewer than 20 items means there is no further page.
          if (bean.getTransactionList() == null || bean.getTransactionList().size() == 0 || bean.getTransactionList().size() < 20) {
            // Example: a page of 20 items re-arms load-more, while a page of 7 hides the footer.
            adapter.hideFooter();
          } else {
            adapter.resetLoadingMore();
          }

          // Updated only when data is non-null, so after a null body the next load reuses the
          // previous cursor.
          lastTime = bean.getLastTime();
        }

        // Checked even when data is null, so an empty adapter after any successful reply shows the
        // no-details tip.
        if (adapter.isEmpty()) {
          tipView.setVisibility(View.VISIBLE);
          tipView.setImage(R.drawable.icon_no_details);
          tipView.setTipString(R.string.no_details);
        }
      }

      // The network tip appears whatever the list holds; items already loaded stay in place.
      @Override public void onError(int errorCode, String errorMsg) {
        swipeRefreshLayout.setRefreshing(false);
        loading = false;
        tipView.setVisibility(View.VISIBLE);
        tipView.setImage(R.drawable.icon_no_network);
        tipView.setTipString(R.string.tv_net_invalid_data);
      }
    });
    ApiRequest.sendRequest(request, "" + hashCode());
  }
}
