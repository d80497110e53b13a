/*
 * Tests the wallet path from the main screen's menu for three seeded riders. One has no plan,
 * picks a pass and pays for it. One has an active pass, sees the rides and days left and opens the
 * transactions. The third has a plan set to ended and is offered a new pass. Each test signs in,
 * opens the Wallet row with openMenu and follows screens with Start.settle. The backend's JSON
 * state is read to check the payments the app asked for. The collapsing toolbar's title shows
 * which mode the plan screen opened in.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay;

import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.lastPaymentId;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.openMenu;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.signIn;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.text;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;

import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChoosePlanActivityTest {

    /** Ada has no plan: she picks the monthly one and goes on to pay; unpaid for a minute, the payment fails. */
    @Test
    public void planIsChosenAndPaymentRequested() throws Exception {
        Backend backend = Backend.start();
        try {
            Activity plans = openMenu(signIn(backend, "token-ada"), "Wallet");
            assertTrue(plans.getClass().getName(), plans instanceof ChoosePlanActivity);
            assertEquals(plans.getString(R.string.title_choose_a_plan), ((CollapsingToolbarLayout) plans.findViewById(R.id.ctl_title)).getTitle());
            RecyclerView list = plans.findViewById(R.id.recyclerView);
            // The list fills from a backend reply, so the looper is stepped until both passes and
            // their prices are shown.
            waitFor(() -> Start.visibleTexts(list).containsAll(List.of("Weekly pass", "6.90", "Monthly pass", "19.90")));
            List<String> texts = Start.visibleTexts(list);
            assertTrue(texts.toString(), texts.containsAll(List.of("Weekly pass", "6.90", "Monthly pass", "19.90")));
            // Adapter position 1 is the monthly pass, the second row; the payment below carries
            // bundleId 2 for it.
            list.findViewHolderForAdapterPosition(1).itemView.performClick();

            plans.findViewById(R.id.tv_ok).performClick();
            Activity pay = Start.settle(plans);
            assertTrue(pay.getClass().getName(), pay instanceof GCPayActivity);
            // Waits for exactly two texts, the pass name and its price, before comparing their
            // order.
            waitFor(() -> Start.visibleTexts(pay.findViewById(R.id.ll_items_container)).size() == 2);
            assertEquals(List.of("Monthly pass", "S$ 19.90"), Start.visibleTexts(pay.findViewById(R.id.ll_items_container)));
            // The balance of S$ 20.00 is shown next to the 19.90 item on the pay screen.
            assertEquals("S$ 20.00", text(pay, R.id.tv_balance));
            assertEquals(pay.getString(R.string.continue_text), text(pay, R.id.tv_continue));

            pay.findViewById(R.id.tv_continue).performClick();
            // Continue asks the backend for a payment, and the test waits until one is recorded in
            // its state.
            waitFor(() -> lastPaymentId(backend) != null);
            assertEquals("2", backend.state().getAsJsonArray("payments").get(0).getAsJsonObject().get("bundleId").getAsString());
            // The payment is never completed, so after running on the looper's clock the screen
            // gives up with the failure toast.
            waitFor(() -> pay.getString(R.string.payment_failed_please_try_again).equals(ShadowToast.getTextOfLatestToast()));
            // Continue is enabled again after the failure, so the rider can retry.
            assertTrue(pay.findViewById(R.id.tv_continue).isEnabled());
        } finally {
            backend.stop();
        }
    }

    /** Ben's pass is active: his rides left and days show without a request, and details open his transactions. */
    @Test
    public void activePlanShowsRidesLeft() throws Exception {
        Backend backend = Backend.start();
        try {
            Activity plans = openMenu(signIn(backend, "token-ben"), "Wallet");
            assertEquals(plans.getString(R.string.title_ride_plan), ((CollapsingToolbarLayout) plans.findViewById(R.id.ctl_title)).getTitle());
            List<String> texts = Start.visibleTexts(plans.findViewById(R.id.recyclerView));
            // Read with no waitFor, because the rides and days are already on screen when it
            // settles.
            assertTrue(texts.toString(), texts.containsAll(List.of("3", "Expiring in 12 days")));
            plans.findViewById(R.id.tv_details).performClick();
            Activity transactions = Start.settle(plans);
            assertTrue(transactions.getClass().getName(), transactions instanceof GCTransactionListActivity);
            // The transaction list loads after a reply; the empty-details text shows the list came
            // back with nothing in it.
            waitFor(() -> Start.visibleTexts(transactions.getWindow().getDecorView()).contains(plans.getString(R.string.no_details)));
            assertTrue(Start.visibleTexts(transactions.getWindow().getDecorView()).contains(plans.getString(R.string.no_details)));
        } finally {
            backend.stop();
        }
    }

    /** Cara's plan has ended: the list offers a new one under the ended notice, and continuing pays the first. */
    @Test
    public void endedPlanOffersANewOne() throws Exception {
        Backend backend = Backend.start();
        try {
            // Setting packageStatus 2 on the third seeded rider's plan before sign-in puts Cara's
            // plan in the ended state.
            backend.state().getAsJsonArray("riders").get(2).getAsJsonObject().getAsJsonObject("plan").addProperty("packageStatus", 2);
            Activity plans = openMenu(signIn(backend, "token-cara"), "Wallet");
            assertEquals(plans.getString(R.string.title_ride_plan), ((CollapsingToolbarLayout) plans.findViewById(R.id.ctl_title)).getTitle());
            waitFor(() -> Start.visibleTexts(plans.findViewById(R.id.recyclerView)).contains("Weekly pass"));
            List<String> texts = Start.visibleTexts(plans.findViewById(R.id.recyclerView));
            // Both the purchase notice and a pass row must show, so the ended plan lists new
            // passes under its notice.
            assertTrue(texts.toString(), texts.containsAll(List.of(plans.getString(R.string.plan_purchase), "Weekly pass")));
            // Continue is tapped with no row chosen, and the first pass, the weekly one, is what
            // goes to payment.
            plans.findViewById(R.id.tv_ok).performClick();
            Activity pay = Start.settle(plans);
            waitFor(() -> Start.visibleTexts(pay.findViewById(R.id.ll_items_container)).size() == 2);
            assertEquals(List.of("Weekly pass", "S$ 6.90"), Start.visibleTexts(pay.findViewById(R.id.ll_items_container)));
        } finally {
            backend.stop();
        }
    }
}
