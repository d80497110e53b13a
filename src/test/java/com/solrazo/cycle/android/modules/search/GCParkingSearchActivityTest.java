/*
 * Drives the parking search screen end to end under Robolectric against a freshly started Backend.
 * A rider signs in, opens search from the main screen, types into the search field and checks the
 * suggestion list, then follows a suggestion and the nearest-parking row into two result screens.
 * Start.settle is used to move the app on and hand back the screen that is now in front.
 * RiderSteps.waitFor keeps stepping the main looper until a backend reply has landed. The backend
 * is stopped in finally, whatever assertion fails.
 */
package com.solrazo.cycle.android.modules.search;

import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.signIn;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;
import com.solrazo.cycle.android.modules.main.activity.GCParkingSearchResultActivity;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class GCParkingSearchActivityTest {

    /**
     * Three characters fetch suggestions after the pause, fewer none; a suggestion shows the parks around its
     * place, "nearest parking" the nearest park; back leaves each screen.
     */
    @Test
    public void suggestionsAndNearestParkingLeadToTheParks() throws Exception {
        Backend backend = Backend.start();
        try {
            GCMainActivity main = (GCMainActivity) signIn(backend, "token-ada");
            main.llSearch.performClick();
            Activity search = Start.settle(main);
            assertTrue(search.getClass().getName(), search instanceof GCParkingSearchActivity);
            RecyclerView suggestions = search.findViewById(R.id.recycler_view);
            // a search scheduled for "Bugis", then cut to "Bu" within the pause: nothing is looked up
            ((EditText) search.findViewById(R.id.et_search)).setText("Bugis");
            ((EditText) search.findViewById(R.id.et_search)).setText("Bu");
            // Settling after the text is cut to two characters lets the pending "Bugis" lookup run
            // out, so the empty list shows the shortened text cancelled it.
            Start.settle(search);
            assertEquals(0, suggestions.getAdapter().getItemCount());
            ((EditText) search.findViewById(R.id.et_search)).setText("Bugis");
            // Read straight after typing and before settling, so an empty list here shows the
            // lookup waits for the pause instead of firing on each change.
            assertEquals(0, suggestions.getAdapter().getItemCount());
            Start.settle(search);
            // The reply arrives from the backend's thread, so the looper is stepped until the
            // adapter holds the single match.
            waitFor(() -> suggestions.getAdapter().getItemCount() == 1);
            assertEquals(1, suggestions.getAdapter().getItemCount());
            assertEquals("Bugis Junction", ((TextView) suggestions.getChildAt(0).findViewById(R.id.tv_parking)).getText().toString());

            suggestions.getChildAt(0).performClick();
            GCParkingSearchResultActivity result = (GCParkingSearchResultActivity) Start.settle(search);
            // The location fix is given only once the result screen exists, and is then settled so
            // the parks around the place can be fetched.
            Start.locate(1.2840, 103.8514);
            Start.settle(result);
            // getParkBeans is keyed by park id; four keys means P1 to P4 all came back.
            waitFor(() -> result.getParkBeans().size() == 4);
            assertEquals("Near Bugis Junction", result.tvSubtitle.getText().toString());
            assertEquals("4 parking spots", result.tvTitle.getText().toString());
            assertEquals(new HashSet<>(Arrays.asList("P1", "P2", "P3", "P4")), result.getParkBeans().keySet());
            // Back on the result screen finishes only that screen, so the search screen below is
            // still usable for the nearest-parking step.
            result.ivTitleBack.performClick();
            assertTrue(result.isFinishing());

            search.findViewById(R.id.tv_nearest_parking).performClick();
            // The second result screen is reached by settling the search screen, since the first
            // result screen is already finishing.
            GCParkingSearchResultActivity nearest = (GCParkingSearchResultActivity) Start.settle(search);
            Start.locate(1.2840, 103.8514);
            Start.settle(nearest);
            // The nearest park's description fills in after its reply, so this text is the signal
            // that loading is done.
            waitFor(() -> "Raffles Place".equals(nearest.tvNearbyDetailDes.getText().toString()));
            assertEquals("Nearest Parking Spot", nearest.tvTitle.getText().toString());
            assertEquals(new HashSet<>(Arrays.asList("P1")), nearest.getParkBeans().keySet());
            assertEquals("Raffles Place", nearest.tvNearbyDetailDes.getText().toString());
            search.findViewById(R.id.iv_back).performClick();
            assertTrue(search.isFinishing());
        } finally {
            backend.stop();
        }
    }
}
