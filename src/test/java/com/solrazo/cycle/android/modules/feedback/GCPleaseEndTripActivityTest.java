/*
 * Walks a signed-in rider through ending a trip from the help centre, against a backend started
 * for the test. The test waits for the polled on-trip state, then opens the help centre and then
 * its end-trip form. It sends the form once empty and once filled, and then reads the order back
 * from the backend's state. The backend is stopped in the finally block, so a failed assertion
 * still shuts it down.
 */
package com.solrazo.cycle.android.modules.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.solrazo.cycle.android.modules.other.SignedIn;
import com.solrazo.cycle.android.modules.main.OrderStateReceiver;
import com.solrazo.cycle.android.modules.usercenter.RiderSteps;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCPleaseEndTripActivityTest {

    /**
     * On a trip the help centre adds "I can't end my trip"; its form asks for both fields, then the
     * backend ends the trip with the address and problem, and the polled state shows the form's
     * done panel.
     */
    @Test
    public void endTheTripThroughTheHelpCentre() throws Exception {
        Backend backend = Backend.start();
        // The backend is started before the try, so the finally only runs once there is a backend
        // to stop.
        try {
            Activity main = SignedIn.launch(backend, "token-ben");
            RiderSteps.waitFor(() -> OrderStateReceiver.INSTANCE.getState() == 1); // the trip under way, which the help centre offers to end
            main.findViewById(R.id.ll_help).performClick();
            // settle returns the screen the click brought to the front, which here is the help
            // centre.
            Activity help = Start.settle(main);
            // The whole visible-text list is compared as one string, so the order of the entries
            // matters as well as their wording.
            assertEquals("[How can we help?, Report a faulty scooter, Report an illegally parked scooter, I can't end my trip, Other issues]",
                    Start.visibleTexts(help.getWindow().getDecorView()).toString());
            help.findViewById(R.id.ll_end_trip).performClick();
            Activity form = Start.settle(help);
            assertTrue(form instanceof GCPleaseEndTripActivity);

            // The first send has both fields empty, so the form shows its alert instead of ending
            // the trip.
            form.findViewById(R.id.btn_end_trip).performClick();
            assertTrue(form.findViewById(R.id.tv_alert).isShown());
            ((EditText) form.findViewById(R.id.et_address)).setText("3 Temasek Boulevard");
            ((EditText) form.findViewById(R.id.et_face_problem)).setText("The QR code at the spot is torn");
            form.findViewById(R.id.btn_end_trip).performClick();
            // The end-trip reply arrives asynchronously, so the test polls until the done panel is
            // shown.
            RiderSteps.waitFor(() -> form.findViewById(R.id.cl_msg).isShown());

            // This is the second rider's first order in the backend state, the trip that the
            // filled form just ended.
            JsonObject trip = backend.state().getAsJsonArray("riders").get(1).getAsJsonObject().getAsJsonArray("orders").get(0).getAsJsonObject();
            assertEquals(3, trip.get("status").getAsInt());
            assertEquals("3 Temasek Boulevard", trip.get("helpAddress").getAsString());
            assertEquals("The QR code at the spot is torn", trip.get("helpProblem").getAsString());
        } finally {
            backend.stop();
        }
    }
}
