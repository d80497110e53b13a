/*
 * Checks that QoS rules received from the gateway drop one analytics event and let another
 * through. With the user info cleared the app opens its welcome screen; once the rules are stored
 * under "cf", a page turn and a sign-in tap are made, and the next upload the backend records must
 * hold only the tap's event name.
 */
package com.solrazo.cycle.android;

import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelsAnalyticsTest {

    /** The gateway answers the first upload with its QoS rules: the welcome carousel's page turns are dropped, the sign-in tap goes out. */
    @Test
    public void theGatewaysQosRuleDropsAnEvent() throws Exception {
        Backend backend = Backend.start();
        try {
            // Without user info the launch goes to the welcome screen rather than the signed-in
            // main screen.
            UserInfoManager.getInstance().clearUserInfo();
            Activity welcome = Start.launch(backend);
            // Waits for the rules to be stored, so that the events made below are judged by them.
            waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("scribe_pref", 0).getString("cf", null) != null);

            ((ViewPager) welcome.findViewById(R.id.vp_new_feature)).setCurrentItem(1);
            welcome.findViewById(R.id.sign_into_grab).performClick();
            List<byte[]> uploads = backend.analyticsUploads();
            // Counting uploads before the clicks lets the test pick out the first upload sent
            // after them.
            int sent = uploads.size();
            waitFor(() -> uploads.size() > sent);
            // ISO-8859-1 maps every byte to one character, so a binary upload can be searched for
            // event names as text.
            String upload = new String(uploads.get(sent), StandardCharsets.ISO_8859_1);
            assertTrue(upload.contains("wheels.track.leanplum.SIGN_IN_CLICKED"));
            assertFalse(upload.contains("WELCOME_IMAGE_CLICKED"));
        } finally {
            backend.stop();
        }
    }
}
