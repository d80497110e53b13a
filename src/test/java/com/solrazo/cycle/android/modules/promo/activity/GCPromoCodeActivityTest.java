package com.solrazo.cycle.android.modules.promo.activity;

import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.settleOn;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrazo.cycle.android.activity.MainActivity;
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity;
import com.solrazo.cycle.android.modules.other.SignedIn;
import com.solrazo.cycle.android.modules.promo.fragments.RewardsFragment;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GCPromoCodeActivityTest {

    /**
     * The promo screen, recreated as on a rotation: an expired code shows the backend's error and the
     * empty state, a valid one its offer; the rewards tab lists the rider's rewards and links to the
     * partner app; "use now" hands the offer to the main screen, whose promo button then opens the
     * offer's detail, where "use later" puts it back.
     */
    @Test
    public void lookUpACodeAndUseItNowOrLater() throws Exception {
        Backend backend = Backend.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            MainActivity main = (MainActivity) SignedIn.launch(backend, "token-ada");
            ActivityController<GCPromoCodeActivity> controller = openPromo(main);
            controller.recreate();
            GCPromoCodeActivity promo = controller.get();
            waitFor(() -> Start.visibleTexts(promo.getWindow().getDecorView()).contains("Free unlock")); // the rewards tab's list

            search(promo, "SUMMER");
            Activity dialog = settleOn(promo, GCCommonDialogActivity.class);
            assertEquals("This offer is no longer available.", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
            dialog.finish();
            assertTrue(promo.findViewById(R.id.rewards_empty_view).isShown());
            search(promo, "WHEELS2");
            Start.settle(promo);
            String offerAndRewards = "S$2 off your next ride, Valid till 01 Jan 2100, Use now, Your scooter rewards, Free unlock";
            waitFor(() -> Start.visibleTexts(promo.getWindow().getDecorView()).toString().contains(offerAndRewards));
            String texts = Start.visibleTexts(promo.getWindow().getDecorView()).toString();
            assertTrue(texts, texts.contains(offerAndRewards));

            promo.findViewById(R.id.btn_grab_rewards).performClick();
            Intent partner = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, partner.getAction());
            assertEquals("ALLREWARDS", partner.getData().getQueryParameter("screenType"));

            promo.findViewById(R.id.viewAnimator).findViewById(R.id.use_now).performClick();
            Start.settle(promo);
            waitFor(promo::isFinishing);
            assertTrue(promo.isFinishing());
            assertEquals("O1", main.getOffer().getId());

            main.findViewById(R.id.ll_promo).performClick();
            Activity detail = Start.settle(main);
            assertEquals("[S$2 off your next ride, Take S$2 off one ride., Use later]", Start.visibleTexts(detail.getWindow().getDecorView()).toString());
            detail.findViewById(R.id.use_now).performClick();
            Start.settle(detail);
            waitFor(detail::isFinishing);
            assertTrue(detail.isFinishing());
            assertNull(main.getOffer());
        } finally {
            backend.stop();
        }
    }

    /** The rewards tab reloads as the screen comes back; once the rider's last reward is used, it lists nothing and shows the empty view. */
    @Test
    public void rewardsTabEmptiesOnceTheLastRewardIsUsed() throws Exception {
        Backend backend = Backend.start();
        try {
            ActivityController<GCPromoCodeActivity> controller = openPromo((MainActivity) SignedIn.launch(backend, "token-ada"));
            GCPromoCodeActivity promo = controller.get();
            waitFor(() -> Start.visibleTexts(promo.getWindow().getDecorView()).contains("Free unlock"));
            View rewards = null;
            for (Fragment tab : promo.getSupportFragmentManager().getFragments()) if (tab instanceof RewardsFragment) rewards = tab.getView();
            View empty = rewards.findViewById(R.id.rewards_empty_view);
            assertEquals(View.GONE, empty.getVisibility());

            // the reward used on a ride, then the rider back on the promo screen
            backend.state().getAsJsonArray("riders").get(0).getAsJsonObject().getAsJsonArray("rewards").remove(0);
            controller.pause().resume();
            waitFor(() -> empty.getVisibility() == View.VISIBLE);
            assertFalse(Start.visibleTexts(rewards).contains("Free unlock"));
        } finally {
            backend.stop();
        }
    }

    /** The main screen's promo button, and the promo screen it starts. */
    private static ActivityController<GCPromoCodeActivity> openPromo(MainActivity main) {
        main.findViewById(R.id.ll_promo).performClick();
        return Robolectric.buildActivity(GCPromoCodeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    private static void search(Activity promo, String code) {
        ((EditText) promo.findViewById(R.id.et_search)).setText(code);
        promo.findViewById(R.id.tv_search).performClick();
    }
}
