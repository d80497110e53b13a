/*
 * Checks the shared dialog screen: each static show method is called on a plain caller activity,
 * the intent it starts for a result is used to build the dialog, and the test reads the visible
 * texts and the result code each button or back press gives. In these tests the right button
 * returns 2, the left button and a back press on a cancelable dialog return 1, and the help link
 * returns 3. dialogShowing is a static flag, true while a dialog is shown and cleared on destroy.
 */
package com.solrazo.cycle.android.libcommon.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.solrazo.cycle.android.libcommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GCCommonDialogActivityTest {
    /**
     * A bare activity stands in as the caller, so every intent the dialog methods start is
     * recorded on its shadow.
     */
    private final Activity caller = Robolectric.setupActivity(Activity.class);

    /** Starts the dialog screen with the intent the caller sent, as Android would. */
    private ActivityController<GCCommonDialogActivity> started(int requestCode) {
        // Takes the next intent the caller started for a result and checks it carried the given
        // request code.
        ShadowActivity.IntentForResult sent = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(requestCode, sent.requestCode);
        // setup takes the dialog activity through create, start and resume with the caller's
        // intent.
        return Robolectric.buildActivity(GCCommonDialogActivity.class, sent.intent).setup();
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A hidden view reads as null, so a test can tell a hidden title or button apart from
        // empty text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void twoButtonsShowTheirTextsAndReturnRightOrLeft() {
        GCCommonDialogActivity.showTwoButtonDialog(caller, -1, "Blocked", "Call us", "Cancel", "Help Centre", true, 2008);
        ActivityController<GCCommonDialogActivity> controller = started(2008);
        GCCommonDialogActivity dialog = controller.get();
        // The static flag is set while a dialog is showing.
        assertTrue(GCCommonDialogActivity.dialogShowing);
        assertEquals("Blocked", text(dialog, R.id.tv_dialog_title));
        assertEquals("Call us", text(dialog, R.id.tv_dialog_content));
        assertEquals("Cancel", text(dialog, R.id.btn_dialog_left));
        assertEquals("Help Centre", text(dialog, R.id.btn_dialog_right));
        dialog.findViewById(R.id.btn_dialog_right).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(2, shadowOf(dialog).getResultCode());
        controller.destroy();
        // Destroying the dialog clears the static flag.
        assertFalse(GCCommonDialogActivity.dialogShowing);

        // An empty title is passed here; the left button is then clicked.
        GCCommonDialogActivity.showTwoButtonDialog(caller, -1, "", "Allow camera", "Cancel", "Settings", true, 107);
        dialog = started(107).get();
        dialog.findViewById(R.id.btn_dialog_left).performClick();
        assertEquals(1, shadowOf(dialog).getResultCode());
    }

    @Test
    public void oneButtonWithHelpLinkReturnsHelpButtonOrBack() {
        GCCommonDialogActivity.showOneButtonDialog(caller, "", "Park in a lot", "Find parking", true, true, 109);
        GCCommonDialogActivity dialog = started(109).get();
        // The empty title leaves the title view hidden, and this one-button variant hides the left
        // button.
        assertEquals(null, text(dialog, R.id.tv_dialog_title));
        assertEquals(null, text(dialog, R.id.btn_dialog_left));
        assertEquals("Find parking", text(dialog, R.id.btn_dialog_right));
        // Clicking the help link returns result code 3.
        dialog.findViewById(R.id.tv_dialog_help).performClick();
        assertEquals(3, shadowOf(dialog).getResultCode());

        GCCommonDialogActivity.show(caller, "Location", "Turn it on", "Got it", true, 1006);
        dialog = started(1006).get();
        // This show variant hides the help link.
        assertEquals(null, text(dialog, R.id.tv_dialog_help));
        dialog.findViewById(R.id.btn_dialog_right).performClick();
        assertEquals(2, shadowOf(dialog).getResultCode());

        GCCommonDialogActivity.show(caller, "Location", "Turn it on", "Got it", true, 1007);
        dialog = started(1007).get();
        // Pressing back on this cancelable dialog finishes it with the left button's result, 1.
        dialog.onBackPressed();
        assertTrue(dialog.isFinishing());
        assertEquals(1, shadowOf(dialog).getResultCode());

        // With both boolean flags false, pressing back leaves the dialog open.
        GCCommonDialogActivity.showSingleButtonDialog(caller, -1, "", "Try later", "OK", false, false, 0);
        dialog = started(0).get();
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
    }
}
