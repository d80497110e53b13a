/*
 * Covers the unlock scanner in three flows. The first is a QR scan leading to a started ride. The
 * second is a typed scooter id that meets backend errors and then a ride that has already ended.
 * The third is a check-in scan that only returns the scooter's number and brand. Scans are
 * injected through RideSteps.scan, and screens are created by next() or built with a controller
 * from nextIntent(). Results from other screens are passed back by hand with receiveResult. The
 * backend's JSON state is edited before sign-in and read afterwards to check what the app asked
 * for.
 */
package com.solrazo.cycle.android.modules.unlock.activity;

import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.await;
import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.next;
import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.nextIntent;
import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.rider;
import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.scan;
import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.signedIn;
import static com.solrazo.cycle.android.modules.unlock.activity.RideSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrazo.cycle.android.libcommon.utils.Preferences;
import com.solrazo.cycle.android.modules.feedback.GCReportIllegallyParkedActivity;
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;
import com.solrazo.cycle.android.modules.other.GCHowToUseActivity;
import com.solrazo.cycle.android.modules.unlock.UnlockOwnManager;
import com.solrazo.cycle.android.modules.unlock.bean.GCPreOrderBean;
import com.solrazo.cycle.android.modules.unlock.view.UnlockBikeInfoPopup;
import com.solrazo.cycle.android.modules.usercenter.myrides.activity.GCEndTripActivity;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.wheels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GCUnlockActivityTest {

    /** Scan, scooter popup, first-time consent, unlock, the order polled until the ride starts, the on-trip panel. */
    @Test
    public void scanShowsTheScooterAndUnlockStartsTheRide() throws Exception {
        Backend backend = Backend.start();
        try {
            Activity main = signedIn(backend, "token-ada");
            main.findViewById(R.id.ll_unlock).performClick();
            // Tapping unlock on the main screen starts the scanner; next() also passes over the
            // camera permission prompt.
            GCUnlockActivity scanner = (GCUnlockActivity) next();
            scan(scanner, "https://rides.example?esno=SGA000101");
            UnlockBikeInfoPopup popup = scanner.getUnlockPopupView();
            // The popup fills after the scooter lookup replies, so the test waits for it to show
            // before reading its texts.
            await(popup::isShowing);
            assertTrue(texts(popup.getContentView()).containsAll(java.util.Arrays.asList("24 km", "S$1.00 to unlock, then S$0.25/min")));

            popup.getContentView().findViewById(R.id.unlock).performClick();
            // For a first-time rider the unlock tap opens the consent screen instead of unlocking
            // straight away.
            Activity consent = next();
            assertTrue(consent instanceof GCHowToUseActivity);
            ViewPager pages = consent.findViewById(R.id.vp);
            // Jumps directly to the last page, where the agreement text and button are, instead of
            // paging through each one.
            pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
            await(() -> texts(consent.findViewById(R.id.ll_contents)).contains("Wear a helmet"));
            consent.findViewById(R.id.btn_agree).performClick();
            await(consent::isFinishing);
            // The consent screen's result is handed back to the scanner here, as Robolectric does
            // not deliver it.
            shadowOf(scanner).receiveResult(consent.getIntent(), shadowOf(consent).getResultCode(), null);
            // The second test stores this same flag before signing in, and its unlock runs with no
            // consent screen.
            assertTrue(Preferences.getBoolean(scanner, "ShowUnlockProtocol", false));

            await(() -> texts(popup.getContentView()).contains("Unlocked. Enjoy your ride!"));
            // After the unlocked message, the app brings the main screen forward with its riding
            // panel showing.
            Activity shown = next();
            assertTrue(shown instanceof GCMainActivity);
            assertEquals(View.VISIBLE, shown.findViewById(R.id.cl_riding).getVisibility());
            JsonObject scooter = backend.state().getAsJsonArray("scooters").get(0).getAsJsonObject();
            assertEquals("SGA000101", scooter.get("no").getAsString());
            // Order 2001 on the first scooter ties SGA000101 to the ride the backend created.
            assertEquals(2001, scooter.get("order").getAsInt());
        } finally {
            backend.stop();
        }
    }

    /** An unknown typed id, an offer refused beside a ride pass (4103) with try again, and a ride that ends while the scanner was away. */
    @Test
    public void unlockErrorsShowAndAnEndedRideStillOpensTheSummary() throws Exception {
        Backend backend = Backend.start();
        try {
            // Gives Ada a plan with status 1, 5 days and 3 rides left. The popup later shows the
            // "3 rides left" figure, and the backend refuses the offer on unlock.
            rider(backend, "token-ada").add("plan", new JsonParser().parse("{\"packageStatus\":1,\"packageLeftDays\":5,\"packageLeftTimes\":3}"));
            Preferences.putBoolean(RuntimeEnvironment.getApplication(), "ShowUnlockProtocol", true);
            Activity main = signedIn(backend, "token-ada");
            // The scanner is launched through its companion with these arguments, then built with
            // a controller so its lifecycle can be driven later.
            GCUnlockActivity.Companion.launch(main, 0, "O2", 5001L, "");
            ActivityController<GCUnlockActivity> controller = Robolectric.buildActivity(GCUnlockActivity.class, nextIntent()).setup();
            GCUnlockActivity scanner = controller.get();

            scanner.findViewById(R.id.tv_unlock_input).performClick();
            EditText id = scanner.findViewById(R.id.et_bike_num);
            // SGA000999 is not a known scooter, so this id leads to the not-found dialog.
            id.setText("SGA000999");
            scanner.findViewById(R.id.btn_next).performClick();
            assertTrue(texts(next().getWindow().getDecorView()).contains("Scooter not found. Please check the scooter ID."));

            id.setText("SGA000102");
            scanner.findViewById(R.id.btn_next).performClick();
            UnlockBikeInfoPopup popup = scanner.getUnlockPopupView();
            // Waits both for the popup and for the plan's text, since the popup can show before
            // the plan figure is filled in.
            await(() -> popup.isShowing() && texts(popup.getContentView()).contains("3 rides left"));
            popup.getContentView().findViewById(R.id.unlock).performClick();
            await(() -> texts(popup.getContentView()).contains("This offer can't be used with your ride pass."));
            popup.getContentView().findViewById(R.id.try_again).performClick();
            // Try again only closes the popup; the scanner stays open for another attempt.
            assertTrue(!popup.isShowing());

            // the rider left the scanner and came back; polling then reports an ended ride
            controller.pause().stop().restart().resume();
            // Attaching order 1002 of brand 6 starts the order polling against this scanner. The
            // backend reports the order ended, so the summary opens and the scanner finishes.
            UnlockOwnManager.Companion.getInstance().attach(new Gson().fromJson("{\"orderId\":1002,\"brandId\":6}", GCPreOrderBean.class), scanner);
            assertEquals(GCEndTripActivity.class.getName(), nextIntent().getComponent().getClassName());
            assertTrue(scanner.isFinishing());
        } finally {
            backend.stop();
        }
    }

    /** The check-in scan (channel 1) hands the scooter's number and brand back to the screen that asked. */
    @Test
    public void checkInScanReturnsTheScooterNumberAndBrand() throws Exception {
        Backend backend = Backend.start();
        try {
            Activity main = signedIn(backend, "token-ada");
            // Opened from the report screen, the scanner runs in the check-in channel instead of
            // unlocking.
            GCReportIllegallyParkedActivity.Companion.launch(main);
            next().findViewById(R.id.iv_scan).performClick();
            GCUnlockActivity scanner = (GCUnlockActivity) next();
            scan(scanner, "https://park.example/qr?p=P1");
            // A parking QR is refused here with a toast, and the scanner stays open for the next
            // scan.
            await(() -> "This is not a scooter QR code".equals(ShadowToast.getTextOfLatestToast()));
            scan(scanner, "https://rides.example?esno=SGA000104");
            assertTrue(scanner.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
            Intent result = shadowOf(scanner).getResultIntent();
            assertEquals("SGA000104", result.getStringExtra("BikeNo"));
            // The brand comes back as a boxed integer extra, so it equals the boxed 6.
            assertEquals(6, result.getSerializableExtra("BrandId"));
        } finally {
            backend.stop();
        }
    }
}
