/*
 * Launches the app from its splash screen in three situations. A new rider ends on the welcome
 * screen once the city is resolved and the background services have loaded. A rider with a stored
 * token and a deep link ends on the main screen, with the feed showing a card. With the backend
 * stopped, the city, country and mode come from values saved in preferences. Shared singletons
 * such as UserInfoManager, NavigationHelper and the application object carry the results the
 * assertions read.
 */
package com.solrazo.cycle.android.modules.launch;

import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.solrazo.cycle.android.GCApplication;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.config.ConfigManager;
import com.solrazo.cycle.android.libcommon.content.ContentConfigManager;
import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.android.libcommon.utils.Preferences;
import com.solrazo.cycle.android.location.NavigationHelper;
import com.solrazo.cycle.android.modules.main.OrderStateReceiver;
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;
import com.solrazo.cycle.android.modules.other.HowToRideManager;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCSplashActivityTest {
    /**
     * The test application is cast to GCApplication so its scribe, items and static cards can be
     * read.
     */
    private final GCApplication app = (GCApplication) RuntimeEnvironment.getApplication();

    /** A new rider: the splash resolves the city through the backend, starts the background services, counts down, and hands on to the welcome screen. */
    @Test
    public void launcherReachesTheWelcomeScreen() throws Exception {
        // Clearing the rider makes the launch take the new-rider path.
        UserInfoManager.getInstance().clearUserInfo();
        Backend backend = Backend.start();
        try {
            Activity shown = Start.launch(backend);
            assertTrue(shown.getClass().getName(), shown instanceof GCNewFeatureActivity);
            assertEquals("Find a scooter", ((TextView) shown.findViewById(R.id.tv_feature_title)).getText().toString());
            // SIN and mode 1 are what the splash resolves through the running backend.
            assertEquals("SIN", NavigationHelper.INSTANCE.getCityCode());
            assertEquals(1, NavigationHelper.INSTANCE.getMode());
            // the background services: general and content config, how-to-ride text, analytics, geofence, static cards
            waitFor(() -> ConfigManager.getInstance().getRetryCount() == 1 && ContentConfigManager.getInstance().getConfig() != null
                    && ContentConfigManager.getInstance().getConfig().getBillingModel() != null && HowToRideManager.INSTANCE.getHowToRideText() != null
                    && app.getItems() != null && app.getStaticCards() != null);
            // The retry count is exactly 1 once the config has loaded.
            assertEquals(1, ConfigManager.getInstance().getRetryCount());
            assertEquals("S$", ContentConfigManager.getInstance().getConfig().getBillingModel().getCurrency());
            assertEquals(4, HowToRideManager.INSTANCE.getHowToRideText().getHowToRideText().size());
            assertNotNull(app.getScribe());
            // One item and two static cards are the counts this backend returns.
            assertEquals(1, app.getItems().size());
            assertEquals(2, app.getStaticCards().size());
        } finally {
            backend.stop();
        }
    }

    /** A rider with a token goes to the main screen, which opens the deep link's screen: the feed cards. */
    @Test
    public void riderWithTokenReachesTheMainScreenWithTheDeepLink() throws Exception {
        GCUserInfoBean rider = new GCUserInfoBean();
        rider.setToken("token-ada");
        // Only a token is stored, which is enough for the launch to go to the main screen.
        UserInfoManager.getInstance().setUserInfo(rider);
        Backend backend = Backend.start();
        try {
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The deep link travels as the data of the package's own launch intent.
            launcher.setData(Uri.parse("wheels://open?screenType=FEEDCARD"));
            Activity shown = Start.launch(backend, launcher);
            assertTrue(shown.getClass().getName(), shown instanceof GCMainActivity);
            // The receiver's state reaches 3 from polling, so the test waits for it before
            // asserting.
            waitFor(() -> OrderStateReceiver.INSTANCE.getState() == 3);
            assertEquals(3, OrderStateReceiver.INSTANCE.getState());
            // A location fix is supplied, then the main screen is settled.
            Start.locate(1.2840, 103.8514);
            Start.settle(shown);
            // the feed reads the cards only when the screen starts: a late reply is read when the rider comes back
            waitFor(() -> app.getStaticCards() != null);
            // Going home and then restarting and resuming makes the feed read the static cards
            // that arrived after the screen first started.
            Start.home();
            Start.controller(shown).restart().resume();
            Start.settle(shown);
            // Rendering is asynchronous, so the test polls for the card's text before asserting
            // it.
            waitFor(() -> Start.visibleTexts(shown.getWindow().getDecorView()).contains("Weekend rides"));
            assertTrue(Start.visibleTexts(shown.getWindow().getDecorView()).contains("Weekend rides"));
        } finally {
            backend.stop();
        }
    }

    /** Offline: the location can't be resolved, so the codes saved at the last sign-in serve. */
    @Test
    public void savedCodesServeWhenTheLocationCannotBeResolved() throws Exception {
        // Cleared so the launch takes the signed-out path and the saved codes are the only source.
        UserInfoManager.getInstance().clearUserInfo();
        // saved as the sign-in saves them
        Preferences.putValue(app, "WHEELS_COUNTRY_CODE", "ID");
        Preferences.putValue(app, "WHEELS_CITY_CODE", "JKT");
        Preferences.putValue(app, "WHEELS_CITY_ID", 7);
        // The backend is started and stopped at once, so requests made during the launch get no
        // answer.
        Backend backend = Backend.start();
        backend.stop();
        Activity shown = Start.launch(backend);
        assertTrue(shown.getClass().getName(), shown instanceof GCNewFeatureActivity);
        assertEquals("ID", NavigationHelper.INSTANCE.getCountryCode());
        assertEquals("JKT", NavigationHelper.INSTANCE.getCityCode());
        // getMode returns 7, the saved city id.
        assertEquals(7, NavigationHelper.INSTANCE.getMode());
    }
}
