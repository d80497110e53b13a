/*
 * Checks the offline alert in the rider app: after signing in against a test backend, it fakes
 * losing and regaining the network and watches the main screen's banner, then opens the plans
 * screen from the first feed card and watches its popup the same way. network sets the active
 * network info and sends the connectivity broadcast the screens react to.
 */
package com.solrazo.cycle.android;

import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.signIn;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;
import com.solrazo.cycle.android.modules.usercenter.grabpay.ChoosePlanActivity;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityAlertTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Makes a Wi-Fi network either connected or disconnected the active one and broadcasts
     * CONNECTIVITY_ACTION so registered receivers see the change.
     */
    private void network(boolean connected) {
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detail = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Offline, the main screen shows its banner and the ride plans their popup; both go once the network is back. */
    @Test
    public void offlineBannerAndPopup() throws Exception {
        Backend backend = Backend.start();
        try {
            // The main screen is expected to be in front once sign-in completes.
            GCMainActivity main = (GCMainActivity) signIn(backend, "token-ada");
            View banner = main.findViewById(R.id.view_net_alert);
            network(false);
            Start.settle(main);
            assertEquals(View.VISIBLE, banner.getVisibility());
            network(true);
            Start.settle(main);
            assertEquals(View.GONE, banner.getVisibility());

            Start.locate(1.2840, 103.8514); // the feed comes in with the first fix
            Start.settle(main);
            // The card's view holder exists only once the list has laid out, so the test waits for
            // it before clicking.
            waitFor(() -> main.rvFeedCard.findViewHolderForAdapterPosition(0) != null);
            main.rvFeedCard.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_jump).performClick();
            // settle hands back the activity now in front, which must be the plans screen opened
            // by the card's jump button.
            Activity plans = Start.settle(main);
            assertTrue(plans.getClass().getName(), plans instanceof ChoosePlanActivity);
            network(false);
            Start.settle(plans);
            // Robolectric records the most recent popup window, which is expected to be the plans
            // screen's offline popup.
            assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
            network(true);
            Start.settle(plans);
            assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        } finally {
            // Stopped in finally so a failing assertion does not leave the backend running.
            backend.stop();
        }
    }
}
