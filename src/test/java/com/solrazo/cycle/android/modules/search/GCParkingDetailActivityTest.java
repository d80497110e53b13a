/*
 * Exercises GCParkingDetailActivity opened from the main map's park panel. The rider's location is
 * set before the map is tapped at its centre. The test waits for the main activity's parks, opens
 * the detail, then waits for its scooter rows and photo. It checks the texts and the
 * struck-through introductory price, then rings one scooter's bell twice. The final checks read
 * the backend's scooter JSON, where a rings count appears once a ring has come in.
 */
package com.solrazo.cycle.android.modules.search;

import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.signIn;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;
import com.solrazo.cycle.android.modules.main.activity.GCMainActivityTest;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCParkingDetailActivityTest {

    /**
     * From the park panel: the park's photo, address, price from the billing model, its scooters with
     * battery and range; a bell rings its scooter once, then rests.
     */
    @Test
    public void parkPanelOpensTheParkWithItsScootersAndBells() throws Exception {
        Backend backend = Backend.start();
        try {
            GCMainActivity main = (GCMainActivity) signIn(backend, "token-ada");
            // Places the rider at this latitude and longitude before the parks are awaited.
            Start.locate(1.2840, 103.8514);
            Start.settle(main);
            waitFor(() -> main.getParkBeans().size() == 4); // the parks around the rider, one under the tap
            // Taps the centre of the map view, at half its width and half its height.
            GCMainActivityTest.tap(GCMainActivityTest.map(main), GCMainActivityTest.map(main).getWidth() / 2f, GCMainActivityTest.map(main).getHeight() / 2f);
            main.tvNearbyDetailView.performClick();
            Activity detail = Start.settle(main);
            assertTrue(detail.getClass().getName(), detail instanceof GCParkingDetailActivity);

            // The two scooter rows and the photo arrive later, so the test polls until both are
            // present.
            waitFor(() -> ((ViewGroup) detail.findViewById(R.id.ll_bikes)).getChildCount() == 2 && ((ImageView) detail.findViewById(R.id.iv_parking)).getDrawable() != null);
            assertNotNull(((ImageView) detail.findViewById(R.id.iv_parking)).getDrawable());
            List<String> texts = Start.visibleTexts(detail.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.containsAll(List.of("1 Raffles Place, Singapore 048616", "Raffles Place",
                    "S$1.00 to unlock, then S$0.25/min", "S$0.50/min", "82%", "*****0101", "24 km", "45%", "*****0102", "13 km")));
            // A bitwise AND with STRIKE_THRU_TEXT_FLAG is non-zero only when the price is drawn
            // struck through.
            assertTrue((((TextView) detail.findViewById(R.id.introductoryPrice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

            ViewGroup bikes = detail.findViewById(R.id.ll_bikes);
            bikes.getChildAt(0).findViewById(R.id.iv_bell).performClick();
            // A second tap right after the first; the check below still expects one ring in total.
            bikes.getChildAt(0).findViewById(R.id.iv_bell).performClick();
            Start.settle(detail);
            JsonObject scooter = backend.state().getAsJsonArray("scooters").get(0).getAsJsonObject();
            // The rings property appears in the backend state only once a ring has reached it.
            waitFor(() -> scooter.has("rings"));
            assertEquals("SGA000101", scooter.get("no").getAsString());
            // Scooter 0, SGA000101, counts one ring after the two taps.
            assertEquals(1, scooter.get("rings").getAsInt());
        } finally {
            backend.stop();
        }
    }
}
