/*
 * Checks the reactions to the app going to the background and returning to the foreground against
 * a test backend. Sign-in is expected to leave the config retry count at 1 and the order state at
 * 3. Going home must bring the count to 0 once a new "q" config is on the backend, and restarting
 * the main screen after an order is added for the first rider must bring the order state to that
 * order's status.
 */
package com.solrazo.cycle.android;

import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.signIn;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.waitFor;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrazo.cycle.android.libcommon.config.ConfigManager;
import com.solrazo.cycle.android.modules.main.OrderStateReceiver;
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCApplicationTest {

    /**
     * Leaving the app sends the background broadcast (the general config is fetched again),
     * coming back the foreground one (the ride state is asked for again).
     */
    @Test
    public void leavingAndReturningReachTheReceivers() throws Exception {
        Backend backend = Backend.start();
        try {
            GCMainActivity main = (GCMainActivity) signIn(backend, "token-ada");
            // Both values are settled asynchronously after sign-in, so the test waits for them
            // before asserting.
            waitFor(() -> ConfigManager.getInstance().getRetryCount() == 1 && OrderStateReceiver.INSTANCE.getState() == 3);
            assertEquals(1, ConfigManager.getInstance().getRetryCount());
            assertEquals(3, OrderStateReceiver.INSTANCE.getState());

            // A config entry is added to the backend's state before going home, so the fetch that
            // follows sees a changed config.
            backend.state().getAsJsonObject("configs").add("q", new JsonParser().parse("{\"version\": \"3\", \"value\": \"0\"}"));
            Start.home();
            Start.settle(main);
            waitFor(() -> ConfigManager.getInstance().getRetryCount() == 0);
            assertEquals(0, ConfigManager.getInstance().getRetryCount());

            // meanwhile the rider starts a trip from another phone
            JsonObject trip = new JsonParser().parse("{\"id\": 1009, \"status\": 1, \"beginTime\": " + System.currentTimeMillis()
                    + ", \"bikeNo\": \"SGA000104\", \"brandId\": 6, \"startParkingLotId\": \"P2\", \"inPackage\": false, \"seen\": false}").getAsJsonObject();
            // The order goes into the first rider's "orders" array with status 1, the value the
            // receiver is expected to report afterwards.
            backend.state().getAsJsonArray("riders").get(0).getAsJsonObject().getAsJsonArray("orders").add(trip);
            // Restarting, resuming and showing the main screen brings the app back to the
            // foreground.
            Start.controller(main).restart().resume().visible();
            Start.settle(main);
            waitFor(() -> OrderStateReceiver.INSTANCE.getState() == 1);
            assertEquals(1, OrderStateReceiver.INSTANCE.getState());
        } finally {
            backend.stop();
        }
    }
}
