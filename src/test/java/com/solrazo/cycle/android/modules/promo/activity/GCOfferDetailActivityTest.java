/*
 * Covers putting a promo offer on a trip in progress, from the main screen's promo button through
 * the code search to the offer detail's "use now". SignedIn launches the app for Ben, and the test
 * waits until the order state receiver reports state 1. It then edits his plan in the backend's
 * live state and drives the promo and detail activities with clicks and Start.settle. At the end
 * it reads both the backend's stored trip and MainActivity's offer.
 */
package com.solrazo.cycle.android.modules.promo.activity;

import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ViewAnimator;

import com.google.gson.JsonObject;
import com.solrazo.cycle.android.activity.MainActivity;
import com.solrazo.cycle.android.modules.main.OrderStateReceiver;
import com.solrazo.cycle.android.modules.other.SignedIn;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCOfferDetailActivityTest {

    /** On a trip, the detail of a looked-up offer: "use now" puts the offer on the trip and hands it to the main screen. */
    @Test
    public void useAnOfferOnTheCurrentTrip() throws Exception {
        Backend backend = Backend.start();
        try {
            MainActivity main = (MainActivity) SignedIn.launch(backend, "token-ben");
            // The promo flow starts only after the receiver reports state 1.
            waitFor(() -> OrderStateReceiver.INSTANCE.getState() == 1);
            // Ben's ride pass is used up: an offer may go on his trip
            JsonObject ben = backend.state().getAsJsonArray("riders").get(1).getAsJsonObject();
            // Changed in the backend state after launch but before the promo screen opens, so the
            // change is in place before the offer is used.
            ben.getAsJsonObject("plan").addProperty("packageStatus", 0);
            main.findViewById(R.id.ll_promo).performClick();
            Activity promo = Start.settle(main);
            ((EditText) promo.findViewById(R.id.et_search)).setText("WHEELS2");
            promo.findViewById(R.id.tv_search).performClick();
            Start.settle(promo);
            waitFor(() -> Start.visibleTexts(promo.getWindow().getDecorView()).contains("S$2 off your next ride"));
            ((ViewAnimator) promo.findViewById(R.id.viewAnimator)).getCurrentView().performClick();
            Activity detail = Start.settle(promo);
            assertEquals("[S$2 off your next ride, Take S$2 off one ride., Use now]", Start.visibleTexts(detail.getWindow().getDecorView()).toString());
            detail.findViewById(R.id.use_now).performClick();
            Start.settle(detail);
            // Polls until the detail finishes; the assertion below then records that it did.
            waitFor(detail::isFinishing);

            assertTrue(detail.isFinishing());
            // Ben's first order is the trip that must now hold offer O1, matching the offer main
            // was handed.
            JsonObject trip = ben.getAsJsonArray("orders").get(0).getAsJsonObject();
            assertEquals("O1", trip.getAsJsonObject("offer").get("id").getAsString());
            assertEquals("O1", main.getOffer().getId());
        } finally {
            backend.stop();
        }
    }
}
