/*
 * Exercises the trip summary screen. One test turns an order in the backend state into an ended
 * pass ride, lets the main screen open its summary, checks the card, and rates the ride with raw
 * touch events and a tag tap. The other checks that both launch helpers start nothing when given a
 * null order. The rating is read back from the same order JSON the test edited, so it shows what
 * the backend stored from the submit.
 */
package com.solrazo.cycle.android.modules.usercenter.myrides.activity;

import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.advance;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.order;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.settleOn;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.signIn;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.text;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity;
import com.solrazo.cycle.android.widget.GCRatingBar;
import com.solrazo.cycle.android.widget.TagLayout;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCEndTripActivityTest {

    /** Ben's pass ride has just ended: the main screen opens its summary, with the free time and the rides left, and takes a rating. */
    @Test
    public void endedRideShowsItsSummaryAndTakesARating() throws Exception {
        Backend backend = Backend.start();
        try {
            // The backend's live JSON for order 1003 of this rider. The edits below change what
            // the backend reports to the app, and the final assertions read what it stored.
            JsonObject trip = order(backend, "token-ben", 1003);
            trip.addProperty("status", 3);
            // useTime 600 is shown as 00:10:00, ten minutes. The "0.00" price together with
            // inPackage makes the card read "No charge" and show the rides left.
            trip.addProperty("useTime", 600);
            trip.addProperty("price", "0.00");
            trip.addProperty("inPackage", true);
            Activity summary = settleOn(signIn(backend, "token-ben"), GCEndTripActivity.class);
            assertTrue(summary.getClass().getName(), summary instanceof GCEndTripActivity);
            View card = summary.findViewById(R.id.frame_content);
            List<String> texts = Start.visibleTexts(card);
            assertTrue(texts.toString(), texts.containsAll(List.of("00:10:00", "Free 30 min", "No charge", "SGA000103", "3 rides left")));

            // no stars yet: submit asks for them
            summary.findViewById(R.id.btn_submit).performClick();
            // The prompt is a separate dialog activity, so it is checked through the next started
            // intent rather than through the summary's views.
            Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(GCCommonDialogActivity.class.getName(), dialog.getComponent().getClassName());
            assertEquals(summary.getString(R.string.rate_your_ride), dialog.getStringExtra("content"));

            // four stars expand the card; the tags are the general config's
            GCRatingBar stars = summary.findViewById(R.id.rating_bar);
            // The card's height before rating, compared after the expand has run.
            int collapsed = card.getHeight();
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point, 70% across the bar and with the same event time,
            // form a tap. The bar turns this tap into the four-star rating checked at the end.
            stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.7f, 10, 0));
            stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, stars.getWidth() * 0.7f, 10, 0));
            // Lets a second pass so the card's expand has finished before its height is compared.
            advance(Duration.ofSeconds(1));
            assertTrue(card.getHeight() + " > " + collapsed, card.getHeight() > collapsed);
            TagLayout tags = summary.findViewById(R.id.tag_container);
            // This second tag is also the one clicked below. Choosing it leads to ratingTags "2"
            // in the stored order.
            assertEquals("Clean scooter", ((TextView) tags.getChildAt(1)).getText().toString());
            tags.measure(View.MeasureSpec.makeMeasureSpec(card.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED); // as at wrap_content
            // Laying the tags out at their measured size gives the children the real positions the
            // next two assertions compare.
            tags.layout(0, 0, tags.getMeasuredWidth(), tags.getMeasuredHeight());
            assertEquals(tags.getChildAt(0).getTop(), tags.getChildAt(1).getTop()); // one row, inside the layout
            assertTrue(tags.getChildAt(1).getRight() + " <= " + tags.getMeasuredWidth(), tags.getChildAt(1).getRight() <= tags.getMeasuredWidth());
            tags.getChildAt(1).performClick();
            summary.findViewById(R.id.btn_submit).performClick();
            // The rated text appears once the backend has answered the submit. Only then are the
            // stored rating and tags read.
            waitFor(() -> summary.getString(R.string.you_rated_your_trip).equals(text(summary, R.id.tv_rate)));
            assertEquals(4, trip.get("rating").getAsInt());
            assertEquals("2", trip.get("ratingTags").getAsString());
        } finally {
            backend.stop();
        }
    }

    /** Without an order neither the summary nor the history view opens. */
    @Test
    public void noOrderOpensNothing() throws Exception {
        Backend backend = Backend.start();
        try {
            Activity shown = Start.launch(backend);
            GCEndTripActivity.launchSummary(shown, null);
            GCEndTripActivity.launchHistory(shown, null);
            // A single check covers both calls, since neither helper may have started an activity.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            backend.stop();
        }
    }
}
