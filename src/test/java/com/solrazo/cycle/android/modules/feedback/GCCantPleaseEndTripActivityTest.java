/*
 * Drives a signed-in rider with a trip under way through the help centre's end-trip form against a
 * test backend. The rider's help-centre ending count is raised in the backend only, so the app
 * must refuse, offer the help page, fetch the rider again, and from then on send the rider to the
 * explanation screen. The backend is stopped in finally so a failed assert does not leave it
 * running.
 */
package com.solrazo.cycle.android.modules.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity;
import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.android.modules.main.OrderStateReceiver;
import com.solrazo.cycle.android.modules.other.GCWebpageActivity;
import com.solrazo.cycle.android.modules.other.SignedIn;
import com.solrazo.cycle.android.modules.usercenter.RiderSteps;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCCantPleaseEndTripActivityTest {

    /**
     * A rider whose trip the help centre already ended once (on another device: this app doesn't
     * know yet) is refused with 2014: the dialog offers to write to us, which opens the help web
     * page, and the refreshed rider gets the page that explains why the help centre can't end it.
     */
    @Test
    public void aSecondHelpCentreEndingIsRefused() throws Exception {
        Backend backend = Backend.start();
        try {
            Activity main = SignedIn.launch(backend, "token-ben");
            RiderSteps.waitFor(() -> OrderStateReceiver.INSTANCE.getState() == 1); // the trip under way, which the help centre offers to end
            // The count changes only in the backend's state, so the app still holds the old value
            // and lets the rider reach the form.
            backend.state().getAsJsonArray("riders").get(1).getAsJsonObject().addProperty("forcibleLockedNumber", 1);
            main.findViewById(R.id.ll_help).performClick();
            // Start.settle hands back the activity the click opened, here the help centre, whose
            // end-trip entry is clicked at once.
            Start.settle(main).findViewById(R.id.ll_end_trip).performClick();
            Activity form = Start.settle(main);
            ((EditText) form.findViewById(R.id.et_address)).setText("3 Temasek Boulevard");
            ((EditText) form.findViewById(R.id.et_face_problem)).setText("The lock won't close");
            form.findViewById(R.id.btn_end_trip).performClick();
            Activity dialog = RiderSteps.settleOn(form, GCCommonDialogActivity.class);
            assertTrue(dialog instanceof GCCommonDialogActivity);
            assertEquals("You have ended too many trips through the help centre. Please write to us.",
                    ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
            // The count is read from UserInfoManager, so waiting for it shows the app fetched the
            // rider again after the refusal.
            RiderSteps.waitFor(() -> UserInfoManager.getInstance().getUserInfo().getForcibleLockedNumber() == 1);
            assertEquals(1, UserInfoManager.getInstance().getUserInfo().getForcibleLockedNumber());

            dialog.finish();
            // Finishing the dialog delivers no result under Robolectric, so its right-button
            // result is handed to the form directly.
            shadowOf(form).receiveResult(dialog.getIntent(), GCCommonDialogActivity.RESULT_RIGHT, null);
            Activity web = RiderSteps.settleOn(form, GCWebpageActivity.class);
            assertTrue(web instanceof GCWebpageActivity);
            // The help page gets a JSON extra whose source names the end-trip flow.
            assertTrue(web.getIntent().getStringExtra("HELP").contains("\"source\":\"END_TRIP_SCAN\""));
            web.finish();
            form.finish();

            // The same clicks as before, but with the refreshed count the end-trip entry now opens
            // GCCantPleaseEndTripActivity instead of the form.
            main.findViewById(R.id.ll_help).performClick();
            Start.settle(main).findViewById(R.id.ll_end_trip).performClick();
            Activity cant = Start.settle(main);
            assertTrue(cant instanceof GCCantPleaseEndTripActivity);
            // The explanation text is clickable and leads to the help web page as well.
            cant.findViewById(R.id.tv_des_content).performClick();
            assertTrue(RiderSteps.settleOn(cant, GCWebpageActivity.class) instanceof GCWebpageActivity);
        } finally {
            backend.stop();
        }
    }
}
