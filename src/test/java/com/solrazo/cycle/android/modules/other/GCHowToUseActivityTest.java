/*
 * Drives GCHowToUseActivity under Robolectric against a started Backend, in both its tutorial form
 * and its consent form. The one test signs a rider in through SignedIn and opens the tutorial from
 * the main screen. It turns the ViewPager page by page, waiting on the caption after each page
 * change. It then launches the consent variant for a result from the same main activity and checks
 * its rule rows, their margins and the result code. The backend is stopped in a finally block, so
 * a failed assertion still releases it.
 */
package com.solrazo.cycle.android.modules.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrazo.cycle.android.modules.usercenter.RiderSteps;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCHowToUseActivityTest {

    /**
     * A new rider's "How to ride" opens the tutorial, whose pages caption their animations with the
     * backend's how-to-ride texts and end on the fine text and "Let's ride". The unlock flow's
     * consent page lists the backend's ride-safety rules, each row with its own margins, and agreeing
     * returns 3.
     */
    @Test
    public void tutorialPagesAndTheConsentPage() throws Exception {
        Backend backend = Backend.start();
        try {
            Activity main = SignedIn.launch(backend, "token-cara");
            main.findViewById(R.id.rl_user_education).performClick();
            Activity tutorial = Start.settle(main);
            TextView caption = tutorial.findViewById(R.id.content);
            ViewPager pager = tutorial.findViewById(R.id.vp);
            assertEquals(5, pager.getAdapter().getCount());
            pager.setCurrentItem(1);
            // The caption changes after the page does, so the check polls instead of reading it
            // right after setCurrentItem.
            RiderSteps.waitFor(() -> caption.getText().toString().equals("Kick off and push the throttle"));
            pager.setCurrentItem(4);
            List<String> fineTexts = Arrays.asList("Park only at a parking spot.", "A fine applies outside a parking spot.");
            // Page 4 is the last of the five, and its caption may be either fine sentence, so the
            // check accepts both.
            RiderSteps.waitFor(() -> fineTexts.contains(caption.getText().toString()));
            assertTrue(tutorial.findViewById(R.id.lets_ride).isShown());
            tutorial.findViewById(R.id.lets_ride).performClick();
            RiderSteps.waitFor(tutorial::isFinishing);

            // The tutorial has finished by now, so main is on top again when it launches the
            // consent variant.
            GCHowToUseActivity.Companion.launchForResult(main, 2, 7);
            Activity consent = Start.settle(main);
            pager = consent.findViewById(R.id.vp);
            // getCount() - 1 is the last page, whatever the adapter's count is.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            LinearLayout rules = consent.findViewById(R.id.ll_contents);
            // More than 8 children means at least nine, the number of texts asserted next, so the
            // assertion never runs on a half-built list.
            RiderSteps.waitFor(() -> rules.getChildCount() > 8);
            assertEquals("[Ride rules, Don't, Ride on roads or expressways, Carry a passenger, Ride after drinking, "
                    + "Do, Wear a helmet, Ride on park connectors and cycling paths, Give way to pedestrians]", Start.visibleTexts(rules).toString());
            // Only rows 1, 2 and 5 have their top margin pinned.
            assertEquals(20, topMargin(rules.getChildAt(1)));
            assertEquals(13, topMargin(rules.getChildAt(2)));
            assertEquals(24, topMargin(rules.getChildAt(5)));
            consent.findViewById(R.id.btn_agree).performClick();
            RiderSteps.waitFor(consent::isFinishing);
            // shadowOf exposes the result code the activity set before finishing.
            assertEquals(3, shadowOf(consent).getResultCode());
        } finally {
            backend.stop();
        }
    }

    /**
     * Casts without a check, so every row passed in must sit directly inside a LinearLayout.
     */
    private static int topMargin(View row) {
        return ((LinearLayout.LayoutParams) row.getLayoutParams()).topMargin;
    }
}
