/*
 * Exercises the welcome screen reached by a signed-out launch: the feature carousel, and then
 * sign-in through the partner redirect. setUp clears the stored rider and starts a fresh backend
 * before each test, and tearDown stops it. The sign-in test reads the authorize URL from the
 * started intent and fetches it without following redirects to obtain the redirect URI. It replays
 * that URI into LoginRedirectActivity twice: first with its code replaced, which should be
 * refused, and then unchanged, which should sign the rider in. It then checks the stored rider,
 * the analytics user ids and the saved city id.
 */
package com.solrazo.cycle.android.modules.launch;

import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.settleOn;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appsflyer.AppsFlyerProperties;
import com.leanplum.Leanplum;
import com.pridatro.partner.sdk.GrabIdPartner;
import com.pridatro.partner.sdk.LoginRedirectActivity;
import com.pridatro.scribe.internal.storage.SDKStorage;
import com.solrazo.cycle.android.GCApplication;
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.android.libcommon.utils.Preferences;
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class GCNewFeatureActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private Activity welcome;

    @Before
    public void setUp() throws Exception {
        // With no stored rider, the launch ends on the welcome screen rather than the main screen.
        UserInfoManager.getInstance().clearUserInfo();
        backend = Backend.start();
        welcome = Start.launch(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Turning the carousel to its third page turns the title, the description and the dots with it. */
    @Test
    public void carouselPagesTurnTheirTextsAndDots() {
        ((ViewPager) welcome.findViewById(R.id.vp_new_feature)).setCurrentItem(2);
        // The expected texts come from the string arrays at index 2, the carousel's third page, so
        // the test follows any change to the resources.
        assertEquals(app.getResources().getStringArray(R.array.new_feature_titles)[2], ((TextView) welcome.findViewById(R.id.tv_feature_title)).getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.new_feature_descriptions)[2], ((TextView) welcome.findViewById(R.id.tv_feature_des)).getText().toString());
        ViewGroup dots = welcome.findViewById(R.id.ll_page_indicator);
        assertEquals(3, dots.getChildCount());
        // Exactly three dots are expected, and only the dot at index 2 is selected.
        for (int i = 0; i < 3; i++) assertEquals(i == 2, dots.getChildAt(i).isSelected());
    }

    /**
     * "Sign in" opens the sign-in page; its redirect comes back to the welcome screen, webLogin
     * refuses a bad code with the server's message and takes a good one to the rider, who is stored,
     * given to the analytics and taken to the main screen.
     */
    @Test
    public void signInStoresTheRiderAndOpensTheMainScreen() throws Exception {
        welcome.findViewById(R.id.sign_into_grab).performClick();
        Start.settle(welcome);
        // The sign-in page is started after the click, so the test polls with peek, which leaves
        // the intent queued, and then takes it with get.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent page = shadowOf(app).getNextStartedActivity();
        // The query is stripped so only the authorize endpoint is compared and its parameters are
        // ignored.
        assertEquals(GrabIdPartner.serviceUrl + "authorize", page.getData().buildUpon().clearQuery().build().toString());
        // the sign-in stand-in: the page answers with its redirect
        HttpURLConnection connection = (HttpURLConnection) new URL(page.getData().toString()).openConnection();
        // Redirects are not followed, so the Location header holds the redirect the app would
        // receive.
        connection.setInstanceFollowRedirects(false);
        Uri redirect = Uri.parse(connection.getHeaderField("Location"));

        // Only the code changes, to "used"; the state parameter is copied from the real redirect
        // so the code alone decides the outcome.
        Uri badCode = redirect.buildUpon().clearQuery().appendQueryParameter("code", "used").appendQueryParameter("state", redirect.getQueryParameter("state")).build();
        // settleOn settles until a screen of the given class is in front; the class name in the
        // assertion message shows which screen was reached instead.
        Activity dialog = settleOn(Start.create(new Intent(Intent.ACTION_VIEW, badCode).setClass(app, LoginRedirectActivity.class)), GCCommonDialogActivity.class);
        assertTrue(dialog.getClass().getName(), dialog instanceof GCCommonDialogActivity);
        assertTrue(Start.visibleTexts(dialog.getWindow().getDecorView()).contains("Sign-in failed. Please try again."));
        // After the refused code, no token has been stored.
        assertTrue(TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getToken()));

        // Replaying the unchanged redirect signs the rider in and should end on the main screen.
        Activity shown = settleOn(Start.create(new Intent(Intent.ACTION_VIEW, redirect).setClass(app, LoginRedirectActivity.class)), GCMainActivity.class);
        assertTrue(shown.getClass().getName(), shown instanceof GCMainActivity);
        // The welcome screen is finishing, so Back does not return to it.
        assertTrue(welcome.isFinishing());
        GCUserInfoBean rider = UserInfoManager.getInstance().getUserInfo();
        assertEquals("Ada Tan", rider.getName());
        // Leanplum's user id is read from its private static field by reflection.
        assertEquals("lp-ada", ReflectionHelpers.getStaticField(Leanplum.class, "userId"));
        assertEquals("lp-ada", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        // The public user id is read from the scribe's private sdkStorage field.
        assertEquals("pu-ada", ((SDKStorage) ReflectionHelpers.getField(((GCApplication) app).getScribe(), "sdkStorage")).getPublicUserId());
        // The default of -1 makes the test fail if no city id was saved.
        assertEquals(1, Preferences.getInt(app, "WHEELS_CITY_ID", -1));
    }
}
