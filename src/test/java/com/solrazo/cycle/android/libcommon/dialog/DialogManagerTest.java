/*
 * Checks DialogManager's priority stack. A push is accepted when the tag's priority is equal to or
 * above the top one. A local "action_dialog_dismiss" broadcast carrying a DialogTag under
 * "dialog_tag" pops that tag.
 */
package com.solrazo.cycle.android.libcommon.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

    @Test
    public void pushesEqualOrHigherPriorityAndDismissBroadcastPops() {
        Context context = RuntimeEnvironment.getApplication();
        DialogManager manager = DialogManager.getInstance(context);
        assertTrue(manager.push(new DialogTag(2, "blacklist")));
        // Priority 1 is below the blacklist tag's 2, so this push is refused.
        assertFalse(manager.push(new DialogTag(1, "promo")));
        assertTrue(manager.push(new DialogTag(2, "update")));

        // Both priority-2 tags are dismissed, newest first. Once the looper has delivered both
        // broadcasts, the priority-1 push that was refused before is accepted.
        for (String tag : new String[] {"update", "blacklist"}) {
            Intent dismiss = new Intent("action_dialog_dismiss").putExtra("dialog_tag", new DialogTag(2, tag));
            LocalBroadcastManager.getInstance(context).sendBroadcast(dismiss);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.push(new DialogTag(1, "promo")));
    }
}
