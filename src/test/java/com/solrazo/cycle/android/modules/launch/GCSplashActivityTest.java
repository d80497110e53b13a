package com.solrazo.cycle.android.modules.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.solrazo.cycle.android.location.NavigationHelper;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCSplashActivityTest {

    /** A new rider: the splash resolves the city through the backend, counts down, and hands on to the welcome screen. */
    @Test
    public void launcherReachesTheWelcomeScreen() throws Exception {
        Backend backend = Backend.start();
        try {
            Activity shown = Start.launch(backend);
            assertTrue(shown.getClass().getName(), shown instanceof GCNewFeatureActivity);
            assertEquals("Find a scooter", ((TextView) shown.findViewById(R.id.tv_feature_title)).getText().toString());
            assertEquals("SIN", NavigationHelper.INSTANCE.getCityCode());
            assertEquals(1, NavigationHelper.INSTANCE.getMode());
        } finally {
            backend.stop();
        }
    }
}
