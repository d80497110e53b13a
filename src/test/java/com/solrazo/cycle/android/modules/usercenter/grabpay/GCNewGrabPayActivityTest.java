/*
 * Drives the payment-methods screen and the transaction list against an in-process Backend whose
 * JSON state each test edits to set up a case and later reads back to see what the app sent. Each
 * test starts a fresh Backend from the seed and stops it in finally, so its server thread and port
 * don't carry into the next test. Steps that depend on a reply go through waitFor rather than
 * asserting at once, because the backend answers on its own threads. The row helper reaches a
 * bound row by its adapter position.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay;

import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.openMenu;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.signIn;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCNewGrabPayActivityTest {

    /** Ada switches her card on as primary; a method the backend no longer links fails with the dialog. */
    @Test
    public void primaryMethodIsSwitched() throws Exception {
        Backend backend = Backend.start();
        try {
            // A reference into the backend's live state, not a copy. Later reads of "primary"
            // therefore show what the backend recorded from the app's call. Removing a payment
            // method from it also changes the backend's next reply.
            JsonObject ada = backend.state().getAsJsonArray("riders").get(0).getAsJsonObject();
            Activity wallet = openMenu(signIn(backend, "token-ada"), "Payment methods");
            assertTrue(wallet.getClass().getName(), wallet instanceof GCNewGrabPayActivity);
            RecyclerView list = wallet.findViewById(R.id.recycler_view);
            // Two rows, each showing a name and a status label. Waiting for all four texts keeps
            // the equality check below from running against a half-bound list.
            waitFor(() -> Start.visibleTexts(list).size() == 4);
            assertEquals(List.of("Wallet", "Primary", "Visa 4242", "Set as primary"), Start.visibleTexts(list));
            Switch wallets = row(list, 0).findViewById(R.id.toggle), card = row(list, 1).findViewById(R.id.toggle);
            // The primary wallet row's switch is checked and disabled, so it cannot be switched
            // off directly. The card's switch starts unchecked.
            assertTrue(wallets.isChecked() && !wallets.isEnabled() && !card.isChecked());

            card.performClick();
            // The toast shows that the backend answered the switch request. Only after it are the
            // stored primary and the row labels compared.
            waitFor(() -> wallet.getString(R.string.toast_payment_method_chaned).equals(ShadowToast.getTextOfLatestToast()));
            // This is read from the backend's state rather than the screen, so it shows that the
            // request reached the server and was applied there.
            assertEquals("2", ada.get("primary").getAsString());
            assertEquals(List.of("Wallet", "Set as primary", "Visa 4242", "Primary"), Start.visibleTexts(list));

            // Dropping the first entry of the rider's paymentMethods unlinks the wallet on the
            // backend side while the list still shows it. Switching it back must then fail.
            ada.getAsJsonArray("paymentMethods").remove(0);
            row(list, 0).findViewById(R.id.toggle).performClick();
            // The failure comes as a started dialog activity, not a toast. Peeking waits without
            // consuming the intent, so getNextStartedActivity below takes the same one.
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(GCCommonDialogActivity.class.getName(), dialog.getComponent().getClassName());
            assertEquals(wallet.getString(R.string.pay_dialog_content), dialog.getStringExtra("content"));
            // The primary still holds the card's value, so the failed switch left the backend
            // unchanged.
            assertEquals("2", ada.get("primary").getAsString());
        } finally {
            backend.stop();
        }
    }

    /** With the wallet app installed, top up and add method open it; details list the transactions, the next page from the last time. */
    @Test
    public void walletAppAndTransactions() throws Exception {
        Backend backend = Backend.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo walletApp = new PackageInfo();
            // Registering a package under this name with the Robolectric package-manager shadow
            // makes the app see the wallet app as installed. Top up and add method then open it by
            // its deep link.
            walletApp.packageName = "com.solrazo.passenger";
            shadowOf(app.getPackageManager()).installPackage(walletApp);
            JsonArray transactions = backend.state().getAsJsonArray("riders").get(0).getAsJsonObject().getAsJsonArray("transactions");
            // Appends 23 copies of the first transaction. Together with the seed's own entries,
            // this makes the list longer than one page of 20.
            for (int i = 0; i < 23; i++) {
                JsonObject fare = transactions.get(0).getAsJsonObject().deepCopy();
                // Each copy is one day (86400000 ms) earlier than the one before. For example, i=0
                // gives 1770000000000 and i=1 gives 1769913600000, so the times are distinct and
                // descending.
                fare.addProperty("time", 1770000000000L - i * 86400000L);
                transactions.add(fare);
            }
            Activity wallet = openMenu(signIn(backend, "token-ada"), "Payment methods");
            wallet.findViewById(R.id.tv_top_up).performClick();
            // getNextStartedActivity consumes the intent it returns, so the later check sees only
            // the launch made from the add-method screen.
            assertEquals("grab://open?screenType=GRABPAY", shadowOf(app).getNextStartedActivity().getDataString());
            wallet.findViewById(R.id.tv_add_payment_method).performClick();
            Activity add = Start.settle(wallet);
            add.findViewById(R.id.tv_to_grab).performClick();
            assertEquals("grab://open?screenType=GRABPAY", shadowOf(app).getNextStartedActivity().getDataString());

            // The details entry is the title bar's right-hand text, found by its tag because it
            // has no id here.
            wallet.findViewById(R.id.title_bar).findViewWithTag("tag_tv_right").performClick();
            Activity details = Start.settle(wallet);
            assertTrue(details.getClass().getName(), details instanceof GCTransactionListActivity);
            RecyclerView list = details.findViewById(R.id.recycler_view);
            waitFor(() -> list.getAdapter().getItemCount() == 21);
            assertEquals(21, list.getAdapter().getItemCount()); // 20 and the loading row
            assertTrue(Start.visibleTexts(row(list, 0)).containsAll(List.of("Trip fare", "S$ -3.00")));
            // Scrolling far past the end brings the loading row into view, which makes the list
            // fetch its next page.
            list.scrollBy(0, 100000);
            waitFor(() -> list.getAdapter().getItemCount() == 25);
            assertFalse(list.getAdapter().getItemViewType(24) == Integer.MAX_VALUE - 1);
        } finally {
            backend.stop();
        }
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out. Callers
     * must therefore pass only rows already on screen, or they get a NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
