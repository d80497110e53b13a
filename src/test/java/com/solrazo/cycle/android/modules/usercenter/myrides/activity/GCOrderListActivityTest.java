/*
 * Exercises the ride history list: paging, pull to refresh, opening a rated ride's summary, the
 * empty and no-network tips, and row colours after a status change. Each test edits the signed-in
 * rider's orders in the backend state before opening My rides. Because pages arrive
 * asynchronously, assertions wait on adapter counts, texts or colours. Refreshes go through pull,
 * which calls the listener the app set on the layout without a touch gesture.
 */
package com.solrazo.cycle.android.modules.usercenter.myrides.activity;

import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.openMenu;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.order;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.settleOn;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.signIn;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solrazo.cycle.android.libcommon.widget.TipView;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GCOrderListActivityTest {

    /** Ada's 24 rides come 20 at a time, the next page from the last begin time; a pull refreshes the first page; a rated ride opens with its stars fixed. */
    @Test
    public void ridesArePagedAndOpenTheirSummary() throws Exception {
        Backend backend = Backend.start();
        try {
            // The rider's live orders array. Rides appended here are returned by the app's list
            // requests.
            JsonArray orders = backend.state().getAsJsonArray("riders").get(0).getAsJsonObject().getAsJsonArray("orders");
            for (int i = 0; i < 22; i++) {
                // A deep copy, so the id and beginTime set below change only the copy. Without it,
                // all 22 entries would be one shared object, and order 1002 itself would be
                // altered.
                JsonObject ride = order(backend, "token-ada", 1002).deepCopy();
                ride.addProperty("id", 3000 + i);
                // One day apart and descending, from 1770000000000 at i=0 down to 1768185600000 at
                // i=21. They must differ because the next page is asked for from the last begin
                // time.
                ride.addProperty("beginTime", 1770000000000L - i * 86400000L);
                orders.add(ride);
            }
            Activity history = openMenu(signIn(backend, "token-ada"), "My rides");
            RecyclerView list = history.findViewById(R.id.recycler_view);
            waitFor(() -> list.getAdapter().getItemCount() == 21);
            assertEquals(21, list.getAdapter().getItemCount()); // 20 rides and the loading row
            // Scrolling far past the end shows the loading row, which fetches the second page.
            list.scrollBy(0, 100000);
            waitFor(() -> list.getAdapter().getItemCount() == 24); // the last 4, no loading row
            // Scrolling back to the top lays out position 1 again for the click below.
            list.scrollBy(0, -100000);

            SwipeRefreshLayout refresh = history.findViewById(R.id.swipe_refresh_layout);
            pull(refresh);
            // A refresh replaces the list with the first page: 20 rides and the loading row again,
            // not the 24 loaded before.
            waitFor(() -> list.getAdapter().getItemCount() == 21);

            list.findViewHolderForAdapterPosition(1).itemView.performClick(); // ride 1001, rated 5
            Activity summary = settleOn(history, GCEndTripActivity.class);
            assertTrue(summary.getClass().getName(), summary instanceof GCEndTripActivity);
            assertEquals("SGA000102", ((TextView) summary.findViewById(R.id.tv_id_value)).getText().toString());
            // A ride that is already rated opens read-only: the bar takes no taps and the submit
            // button is hidden.
            assertFalse(summary.findViewById(R.id.rating_bar).isClickable());
            assertFalse(summary.findViewById(R.id.btn_submit).isShown());
        } finally {
            backend.stop();
        }
    }

    /** A new rider sees the no-rides tip; with the backend gone, a refresh shows the no-network tip. */
    @Test
    public void emptyAndErrorStates() throws Exception {
        Backend backend = Backend.start();
        // This test stops the backend itself partway through, so there is no try/finally around
        // it.
        Activity history = openMenu(signIn(backend, "token-cara"), "My rides");
        RecyclerView rides = history.findViewById(R.id.recycler_view);
        // The tip is the list's first child view, not an adapter row. The wait holds until it
        // exists and shows the no-rides text.
        waitFor(() -> rides.getChildAt(0) instanceof TipView && Start.visibleTexts(rides.getChildAt(0)).contains(history.getString(R.string.no_details_order)));
        // The same tip view is kept, so the later check shows the error text replacing the empty
        // text in place.
        TipView tip = (TipView) rides.getChildAt(0);
        assertTrue(Start.visibleTexts(tip).contains(history.getString(R.string.no_details_order)));
        // With the server stopped, the refresh's request cannot connect.
        backend.stop();
        pull(history.findViewById(R.id.swipe_refresh_layout));
        waitFor(() -> Start.visibleTexts(tip).contains(history.getString(R.string.tv_net_invalid_data)));
    }

    /** An unpaid ride is red; once paid, a refresh draws its recycled row in the usual grey. */
    @Test
    public void paidRideLosesTheUnpaidColour() throws Exception {
        Backend backend = Backend.start();
        try {
            // Status 2 marks order 1002 unpaid before the list is opened.
            order(backend, "token-ada", 1002).addProperty("status", 2);
            Activity history = openMenu(signIn(backend, "token-ada"), "My rides");
            RecyclerView list = history.findViewById(R.id.recycler_view);
            // Waits until the row at position 0, order 1002, is bound and holds its duration view.
            waitFor(() -> list.findViewHolderForAdapterPosition(0) != null && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.duration_tv) != null);
            // This TextView is kept across the refresh. The grey check below passes only if the
            // recycled row is rebound with the new colour rather than staying red.
            TextView duration = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.duration_tv);
            // 0xffee6352 is the red of an unpaid ride; 0xff9b9b9b below is the grey of a paid one.
            assertEquals(0xffee6352, duration.getCurrentTextColor());
            order(backend, "token-ada", 1002).addProperty("status", 3);
            pull(history.findViewById(R.id.swipe_refresh_layout));
            waitFor(() -> duration.getCurrentTextColor() == 0xff9b9b9b);
        } finally {
            backend.stop();
        }
    }

    /** Pulls the list down: the refresh layout, once its spinner has settled, tells the listener the app gave it (legacy view animations don't run here). */
    private static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // The SwipeRefreshLayout field holding the listener the app set. Reading it through
        // reflection lets the test call that exact listener. If the app set none, the call below
        // throws a NullPointerException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Setting refreshing first puts the layout in the spinning state the app sees during a
        // real pull. Calling setRefreshing from code does not notify the listener, so it is called
        // directly after.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
