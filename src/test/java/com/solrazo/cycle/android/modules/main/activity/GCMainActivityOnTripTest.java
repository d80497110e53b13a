/*
 * Follows a signed-in rider on a pass ride as the main screen's on-trip panel picks up polled
 * changes from the backend. The test changes the order's start time and a scooter's battery in the
 * backend state, then waits for the next poll to show them. It also checks the fare popup and the
 * low-battery tip's link to parking search. The backend is stopped in the finally block.
 */
package com.solrazo.cycle.android.modules.main.activity;

import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.await;
import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.nextIntent;
import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.rider;
import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.solrazo.cycle.android.modules.main.OrderStateReceiver;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMainActivityOnTripTest {

    /**
     * A rider 10 min into a pass ride pays nothing yet; 45 min in, the polled state fills the panel
     * and the fare popup; a low battery's tip leads to parking.
     */
    @Test
    public void onTripPanelShowsTheRideFareAndTips() throws Exception {
        Backend backend = Backend.start();
        try {
            Activity main = signedIn(backend, "token-ben");
            // The first poll fills the panel, so the test waits for the 70% battery before
            // checking the other fields.
            await(() -> "70%".equals(text(main, R.id.tv_riding_battery_level)));
            assertEquals(1, OrderStateReceiver.INSTANCE.getState());
            assertEquals("*****0103", text(main, R.id.tv_riding_id));
            assertEquals("First 30 min free", text(main, R.id.tv_balance_text));
            assertEquals("S$0.00", text(main, R.id.tv_balance));

            // beginTime moves back 45 × 60,000 = 2,700,000 ms, which takes the ride past the free
            // first 30 min.
            rider(backend, "token-ben").getAsJsonArray("orders").get(0).getAsJsonObject()
                    .addProperty("beginTime", System.currentTimeMillis() - 45 * 60_000);
            // A timer that starts with "00:4" shows that the next poll applied the new start time.
            await(() -> text(main, R.id.tv_time).startsWith("00:4"));
            // Only the shape of the fare is checked (S$ with two decimals), not its amount; the
            // message shows the actual text on failure.
            assertTrue(text(main, R.id.tv_balance), text(main, R.id.tv_balance).matches("S\\$\\d+\\.\\d\\d"));

            main.findViewById(R.id.iv_balance_tip).performClick();
            // The fare text is read from the last popup window shown by the app.
            TextView fare = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_desc);
            assertEquals("S$1.00 to unlock, then S$0.25/min", fare.getText().toString());

            // the scooter runs low: the next poll brings the battery and its tip
            backend.state().getAsJsonArray("scooters").get(2).getAsJsonObject().addProperty("batteryLevel", 15);
            // After the third scooter's battery is set to 15, the next poll shows 15%.
            await(() -> "15%".equals(text(main, R.id.tv_riding_battery_level)));
            assertEquals("Battery is running low", text(main, R.id.tv_tip_title));
            main.findViewById(R.id.tv_tip_top).performClick();
            // Only the started intent's target class is checked.
            assertEquals(GCParkingSearchResultActivity.class.getName(), nextIntent().getComponent().getClassName());
        } finally {
            backend.stop();
        }
    }

    /**
     * Reads the visible text of a TextView found by id in the given activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
