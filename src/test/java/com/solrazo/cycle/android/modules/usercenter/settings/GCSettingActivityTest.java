/*
 * Exercises the settings screen. About us shows the version and starts its page link as an intent.
 * Log out finishes settings with result code 9, and the main screen answers that code by opening
 * the welcome screen and clearing the stored token. The result is not delivered to the main screen
 * here on its own, so the test passes it in with receiveResult.
 */
package com.solrazo.cycle.android.modules.usercenter.settings;

import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.openMenu;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.signIn;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.text;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.android.modules.launch.GCNewFeatureActivity;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCSettingActivityTest {

    /** About us shows the version and opens its page; log out ends the session, and the main screen goes back to the welcome screen. */
    @Test
    public void aboutUsAndLogOut() throws Exception {
        Backend backend = Backend.start();
        try {
            Activity main = signIn(backend, "token-ada");
            Activity settings = openMenu(main, "Settings");
            assertTrue(settings.getClass().getName(), settings instanceof GCSettingActivity);
            settings.findViewById(R.id.tv_about_us).performClick();
            Activity about = Start.settle(settings);
            assertEquals("v 1.0", text(about, R.id.tv_version));
            about.findViewById(R.id.ll_facebook).performClick();
            // The link is started as a view intent, so its data string is compared with the
            // resource value.
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(about.getString(R.string.about_us_facebook), page.getDataString());

            settings.findViewById(R.id.tv_log_out).performClick();
            // Log out finishes settings only after the session has ended, so the wait comes before
            // the result code is read.
            waitFor(settings::isFinishing);
            assertEquals(9, shadowOf(settings).getResultCode());
            // Hands the main screen the same code settings set, which is what makes it move to the
            // welcome screen.
            shadowOf(main).receiveResult(settings.getIntent(), 9, null);
            Activity welcome = Start.settle(main);
            assertTrue(welcome.getClass().getName(), welcome instanceof GCNewFeatureActivity);
            assertEquals("", UserInfoManager.getInstance().getUserInfo().getToken());
        } finally {
            backend.stop();
        }
    }
}
