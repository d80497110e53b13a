/*
 * Runs the deposit flow through the real screens against the app's Backend. A signed-in rider
 * opens settings, then the deposit screen, and requests a refund through two dialogs. The test
 * then checks the backend's stored rider, the local rider, the reopened deposit screen and the
 * history list. Each Start.settle call yields the activity to act on next, and waitFor polls until
 * background replies have landed.
 */
package com.solrazo.cycle.android.modules.deposit;

import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.TextView;

import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;
import com.solrazo.cycle.android.modules.other.SignedIn;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DepositActivityTest {

    /**
     * Settings -> deposit: Ada's S$ 49.00; refund confirmed in the request dialog goes to the backend,
     * the submitted dialog shows the amount, the stored rider is refreshed so the deposit screen
     * opens refunded; the history lists the deposit and its refund.
     */
    @Test
    public void refundTheDepositAndSeeItsHistory() throws Exception {
        // The backend is stopped in finally so that a failed assertion does not leave it running.
        Backend backend = Backend.start();
        try {
            Activity main = SignedIn.launch(backend, "token-ada");
            waitFor(() -> !UserInfoManager.getInstance().getUserInfo().getEmail().isEmpty()); // the refreshed rider, with the deposit
            ((GCMainActivity) main).onAction("AC_USERSETTINGS");
            Activity settings = Start.settle(main);
            settings.findViewById(R.id.tv_deposit).performClick();
            Activity deposit = Start.settle(settings);
            // The rider from the backend holds a deposit of 49, shown as "S$ 49.00".
            assertEquals("S$ 49.00", text(deposit, R.id.tv_deposit_money));

            deposit.findViewById(R.id.btn_refund).performClick();
            deposit = Start.settle(deposit);
            DialogFragment request = (DialogFragment) deposit.getFragmentManager().findFragmentByTag("depositRequestDialog");
            request.getView().findViewById(R.id.btn_refund).performClick();
            // An effectively final copy for the lambda, since deposit is reassigned below.
            Activity refunding = deposit;
            // Waits for both the submitted dialog and the local rider's deposit status 0 before
            // settling, so both checks below see the refunded state.
            waitFor(() -> refunding.getFragmentManager().findFragmentByTag("depositRequestSubmittedDialog") != null
                    && UserInfoManager.getInstance().getUserInfo().getDepositStatus() == 0);
            deposit = Start.settle(deposit);
            DialogFragment submitted = (DialogFragment) deposit.getFragmentManager().findFragmentByTag("depositRequestSubmittedDialog");
            assertEquals("S$ 49.00", ((TextView) submitted.getView().findViewById(R.id.tv_deposit_money)).getText().toString());
            // backend.state() is the backend's JSON; the first rider's deposit status must be 0
            // there too.
            assertEquals(0, backend.state().getAsJsonArray("riders").get(0).getAsJsonObject().getAsJsonObject("deposit").get("status").getAsInt());
            assertEquals(0, UserInfoManager.getInstance().getUserInfo().getDepositStatus());
            submitted.getView().findViewById(R.id.btn_ok).performClick();
            // Finishing the deposit screen returns to settings, whose deposit entry then opens a
            // new screen that reads the refunded rider.
            deposit.finish();

            settings.findViewById(R.id.tv_deposit).performClick();
            Activity reopened = Start.settle(settings);
            assertEquals("S$ 0.00", text(reopened, R.id.tv_deposit_money));
            // A refunded deposit shows "S$ 0.00" and the refund button is disabled.
            assertFalse(reopened.findViewById(R.id.btn_refund).isEnabled());

            // The title bar's right text, found by its tag, opens the deposit history.
            reopened.findViewById(R.id.title_bar).findViewWithTag("tag_tv_right").performClick();
            Activity history = Start.settle(reopened);
            // Six visible texts make two rows of three: a label, a middle text matched by .*, and
            // an amount. The refund row comes before the deposit row.
            waitFor(() -> Start.visibleTexts(history.findViewById(R.id.recycler_view)).size() == 6);
            String rows = Start.visibleTexts(history.findViewById(R.id.recycler_view)).toString();
            assertTrue(rows, rows.matches("\\[Deposit refund, .*, S\\$ -49.00, Deposit, .*, S\\$ 49.00\\]"));
        } finally {
            backend.stop();
        }
    }

    /**
     * Reads a TextView in the activity by id and returns its text as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
