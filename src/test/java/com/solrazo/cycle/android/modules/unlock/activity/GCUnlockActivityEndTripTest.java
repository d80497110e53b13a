/*
 * Tests the scanner in its end-trip mode. Each test reaches it through endTripScanner, which taps
 * return on the riding panel, confirms a dialog and hands its result back by hand. The test then
 * feeds a parking QR text through RideSteps.scan. Outcomes are checked both in the screens the app
 * starts and in the rider's orders in the backend state, read through RideSteps.rider. The third
 * test also watches OrderStateReceiver.INSTANCE, the order state the app keeps. Every test stops
 * its backend in finally.
 */
package com.solrazo.cycle.android.modules.unlock.activity;

import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.await;
import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.next;
import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.nextIntent;
import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.rider;
import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.scan;
import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.signedIn;
import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.modules.main.OrderStateReceiver;
import com.solrazo.cycle.android.modules.main.activity.GCParkingSearchResultActivity;
import com.solrazo.cycle.android.modules.usercenter.myrides.activity.GCEndTripActivity;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCUnlockActivityEndTripTest {

    /** "End trip", the dialog's "Scan", the parking QR: the progress shows until the state says ended, then the summary. */
    @Test
    public void parkingQrEndsTheTripAndOpensTheSummary() throws Exception {
        Backend backend = Backend.start();
        try {
            GCUnlockActivity scanner = endTripScanner(signedIn(backend, "token-ben"));
            scan(scanner, "https://park.example/qr?p=P1");
            // The progress text is read from the scanner's own window right after the scan, before
            // the summary intent is taken below.
            assertTrue(texts(scanner.getWindow().getDecorView()).contains("Ending your trip…"));
            assertEquals(GCEndTripActivity.class.getName(), nextIntent().getComponent().getClassName());
            JsonObject trip = rider(backend, "token-ben").getAsJsonArray("orders").get(0).getAsJsonObject();
            // The first order now has status 3 and P1 as its end lot. In the refusal test the same
            // order keeps status 1.
            assertEquals(3, trip.get("status").getAsInt());
            assertEquals("P1", trip.get("endParkingLotId").getAsString());
        } finally {
            backend.stop();
        }
    }

    /** A code that is no parking spot's is refused; a spot far from the rider leads to the nearest parking. */
    @Test
    public void endTripErrorsLeadToTheDialogAndTheNearestParking() throws Exception {
        Backend backend = Backend.start();
        try {
            GCUnlockActivity scanner = endTripScanner(signedIn(backend, "token-ben"));
            scan(scanner, "https://park.example/qr?p=P9");
            // P9 matches no parking spot, so the next screen started is the error dialog with this
            // text.
            assertTrue(texts(next().getWindow().getDecorView()).contains("This is not a parking spot's QR code."));

            scan(scanner, "https://park.example/qr?p=P2");
            Activity far = next();
            // P2 is a real spot but far from the rider, so the dialog names that spot instead of
            // refusing the code.
            assertTrue(texts(far.getWindow().getDecorView()).contains("You are not at Marina Bay Promenade. Go to the parking spot to end your trip."));
            far.findViewById(R.id.btn_dialog_right).performClick();
            // Robolectric does not deliver the dialog's result, so it is passed back to the
            // scanner here. The scanner then starts the nearest-parking results and finishes.
            shadowOf(scanner).receiveResult(far.getIntent(), shadowOf(far).getResultCode(), null);
            assertEquals(GCParkingSearchResultActivity.class.getName(), nextIntent().getComponent().getClassName());
            assertTrue(scanner.isFinishing());
            // Status is still 1 after the far-spot refusal, so the trip was not ended.
            assertEquals(1, rider(backend, "token-ben").getAsJsonArray("orders").get(0).getAsJsonObject().get("status").getAsInt());
        } finally {
            backend.stop();
        }
    }

    /** The rider leaves while the trip is ending; the far spot's error that the state brings later opens no dialog from the closed scanner. */
    @Test
    public void leavingWhileTheTripEndsLeavesNoDialogBehind() throws Exception {
        Backend backend = Backend.start();
        try {
            GCUnlockActivity scanner = endTripScanner(signedIn(backend, "token-ben"));
            // The current order object is kept so the await below can tell a newly arrived state
            // from the one already held.
            GCOrderBean before = OrderStateReceiver.INSTANCE.getOrder();
            scan(scanner, "https://park.example/qr?p=P2");
            scanner.onBackPressed();
            // The scanner is taken through every lifecycle step to destroy before the late state
            // arrives, so anything it reacts to comes after it is gone.
            Start.controller(scanner).pause().stop().destroy();
            // Three conditions must all hold: a different order object, not null, and error code
            // 7, which this test treats as the far spot's error.
            await(() -> OrderStateReceiver.INSTANCE.getOrder() != before && OrderStateReceiver.INSTANCE.getOrder() != null
                    && OrderStateReceiver.INSTANCE.getOrder().getEndTripErrorCode() == 7);
            // Runs whatever the state change posted to the main looper before the started screens
            // are checked.
            shadowOf(Looper.getMainLooper()).idle();
            // only the camera prompt was started
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Every started intent is drained; one carrying a component would be a screen such
                // as the error dialog, and fails the test.
                assertNull(started.getComponent());
            }
        } finally {
            backend.stop();
        }
    }

    private static GCUnlockActivity endTripScanner(Activity main) throws Exception {
        // Waits for the riding panel to become visible so that its return button is on screen to
        // tap.
        await(() -> main.findViewById(R.id.cl_riding).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.tv_return).performClick();
        Activity dialog = next();
        dialog.findViewById(R.id.btn_dialog_right).performClick();
        // The confirm dialog's result code is handed back to the main screen by hand. The main
        // screen then starts the scanner that next() creates.
        shadowOf(main).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), null);
        return (GCUnlockActivity) next();
    }
}
