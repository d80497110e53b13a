/*
 * Shows the user's ride history as a paged list and opens a ride's details when it is tapped.
 * initData starts the first page request. loadOrders sends every list request, using lastBeginTime
 * as a paging cursor. A begin time of 0 replaces the adapter's items, and any other value appends
 * to them. Each response moves the cursor forward and decides whether the load-more footer stays.
 * Tapping an item fetches that order and opens the end-trip screen in history mode.
 */
package com.solrazo.cycle.android.modules.usercenter.myrides.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.solrazo.cycle.android.activity.BaseLoadingActivity;
import com.solrazo.cycle.android.WheelsAnalytics;
import com.solrazo.cycle.android.WheelsAnalytics.ScreenState;
import com.solrazo.cycle.android.WheelsAnalytics.ScribeEvent;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.bean.GCOrderListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest;
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener;
import com.solrazo.cycle.android.libcommon.utils.ToastUtils;
import com.solrazo.cycle.android.libcommon.widget.TipView;
import com.solrazo.cycle.android.modules.usercenter.myrides.adapter.JourneyAdapter;
import com.solrazo.cycle.android.request.RidingOrderInfoRequest;
import com.solrazo.cycle.android.request.RidingOrderListRequest;
import com.solrazo.wheels.R;

public class GCOrderListActivity extends BaseLoadingActivity {

	/**
	 * Paging cursor taken from the last response. A value of 0 requests the first page and makes
	 * the response replace the list rather than extend it.
	 */
	private double lastBeginTime;
	private JourneyAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	private TipView tipView;
	/**
	 * Allows only one list request in flight. Both callbacks clear it, so a refresh or load-more
	 * fired while a request is pending is dropped.
	 */
	private boolean loading = false;

	public static void launch(Context context) {
		WheelsAnalytics.instance.trackEventWithState(ScribeEvent.SCREEN_LOADED,
				ScreenState.HISTORY);
		context.startActivity(new Intent(context, GCOrderListActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey);
		initViews();
		initData();
	}

	private void initViews() {
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Sets the right padding equal to the toolbar's start inset with navigation.
		toolbar.setPadding(0, 0, toolbar.getContentInsetStartWithNavigation(),
				0);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}
		toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setColorSchemeColors(getResources().getColor(
				R.color.colorPrimary));
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new JourneyAdapter(itemClickListener);
		// The tip view sits as the adapter's header and stays hidden until a response leaves the
		// list empty or an error occurs.
		tipView = new TipView(this);
		tipView.setVisibility(View.GONE);
		adapter.setHeaderView(tipView);
		recyclerView.setAdapter(adapter);
	}

	private void onBackClicked(View view) {
		WheelsAnalytics.instance.trackEventWithState(ScribeEvent.BACK_CLICKED,
				ScreenState.HISTORY);
		onBackPressed();
	}

	private void initData() {
		adapter.setLoadMoreListener(() -> {
			loadMore();
		});
		refreshLayout.setOnRefreshListener(() -> refresh());
		// The spinner covers the initial load. lastBeginTime is still 0 here, so the first page
		// replaces the items.
		refreshLayout.setRefreshing(true);
		loadOrders(lastBeginTime);
	}

	private void loadMore() {
		loadOrders(lastBeginTime);
	}

	private void refresh() {
		// Resetting the cursor to 0 makes the response call setItems and showFooter instead of
		// appending.
		lastBeginTime = 0;
		loadOrders(lastBeginTime);
	}

	private void loadOrders(double beginTime) {
		if (loading) {
			return;
		}

		loading = true;
		// The page size of 20 must match the 20 used below to detect the last page.
		RidingOrderListRequest request = new RidingOrderListRequest(beginTime,
				20);
		request.setListener(new ResponseListener() {
			@Override
			public void onBeanSuccess(GCBaseBean bean) {
				refreshLayout.setRefreshing(false);
				loading = false;
				if (bean != null) {
					GCOrderListBean orderListBean = (GCOrderListBean) bean;
					if (beginTime == 0) {
						adapter.showFooter();
						adapter.setItems(orderListBean.getOrderList());
					} else {
						adapter.addItems(orderListBean.getOrderList());
					}
					// a page shorter than the requested 20 means there is nothing more to load
					if (orderListBean.getOrderList() == null
							|| orderListBean.getOrderList().size() == 0
							|| orderListBean.getOrderList().size() < 20) {
						// For example, 13 returned orders hide the footer, while exactly 20 calls
						// resetLoadingMore so a later scroll can trigger loadMore again.
						adapter.hideFooter();
					} else {
						adapter.resetLoadingMore();
					}
					// The cursor is updated only after the items are applied, so the next loadMore
					// asks for the page that follows this one.
					lastBeginTime = orderListBean.getLastBeginTime();
					if (adapter.isEmpty()) {
						tipView.setVisibility(View.VISIBLE);
						tipView.setImage(R.drawable.icon_no_travel);
						tipView.setTipString(R.string.no_details_order);
					}
				}
			}

			@Override
			public void onError(int code, String msg) {
				refreshLayout.setRefreshing(false);
				loading = false;
				// The network tip is shown even if earlier pages are already listed.
				tipView.setVisibility(View.VISIBLE);
				tipView.setImage(R.drawable.icon_no_network);
				tipView.setTipString(R.string.tv_net_invalid_data);
			}
		});
		ApiRequest.send(request);
	}

	private JourneyAdapter.JourneyClickListener itemClickListener = new JourneyAdapter.JourneyClickListener() {
		@Override
		public void onItemClick(Long orderId) {
			WheelsAnalytics.instance.trackEventWithState(ScribeEvent.HISTORY_ITEM_CLICKED,
					ScreenState.HISTORY);
			RidingOrderInfoRequest request = new RidingOrderInfoRequest(orderId, 0);
			request.setListener(new ResponseListener() {
				@Override
				public void onBeanSuccess(GCBaseBean bean) {
					super.onBeanSuccess(bean);
					GCOrderBean orderBean = (GCOrderBean) bean;
					GCEndTripActivity.launchHistory(GCOrderListActivity.this,
							orderBean);
					hideLoading();
				}

				@Override
				public void onError(int code, String msg) {
					super.onError(code, msg);
					hideLoading();
					ToastUtils.showToast(msg);
				}
			});
			// The loading indicator is shown before sending, and both callbacks hide it.
			showLoading(getString(R.string.loading));
			// hashCode() here belongs to this anonymous click listener, so the request is tagged
			// with the listener's hash as a string.
			ApiRequest.sendRequest(request, String.valueOf(hashCode()));
		}
	};
}
