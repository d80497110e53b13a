package com.solrazo.cycle.android.modules.main.activity;

import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.settleOn;
import static com.solrazo.cycle.android.modules.usercenter.RiderSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrazo.cycle.android.GCApplication;
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity;
import com.solrazo.cycle.android.location.NavigationHelper;
import com.solrazo.cycle.android.location.ScooterMapView;
import com.solrazo.cycle.android.modules.feedback.GCHelpCentreActivity;
import com.solrazo.cycle.android.modules.launch.GCNewFeatureActivity;
import com.solrazo.cycle.android.modules.other.GCHowToUseActivity;
import com.solrazo.cycle.android.modules.other.SignedIn;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCMainActivityTest {
    private final GCApplication app = (GCApplication) RuntimeEnvironment.getApplication();
    private Backend backend;

    /** The main screen of the rider with this token, stored as at sign-in and loaded as at a start. */
    private GCMainActivity launch(String token) throws Exception {
        GCCommonDialogActivity.dialogShowing = false; // as in a new process
        backend = Backend.start();
        return (GCMainActivity) SignedIn.launch(backend, token);
    }

    @After
    public void tearDown() {
        Start.home(); // its screens stop listening, as at the end of its process
        backend.stop();
    }

    /** A tap of the rider's finger on the view at (x, y). */
    public static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static MapView map(Activity main) {
        return (MapView) ((ViewGroup) main.findViewById(R.id.fl_map_container)).getChildAt(0);
    }

    /**
     * The first fix brings the parks near the rider; the park under a tap opens its panel, which
     * navigates; moving the map 200 m or more fetches the parks there, recentring those around the
     * rider again; a tap on the park, back with new details, shows them, and the panel closes.
     */
    @Test
    public void mapShowsTheParksAroundTheRiderAndFollowsTheMap() throws Exception {
        GCMainActivity main = launch("token-ada");
        Start.locate(1.2840, 103.8514);
        Start.settle(main);
        waitFor(() -> main.getParkBeans().size() == 4);
        assertEquals(new HashSet<>(Arrays.asList("P1", "P2", "P3", "P4")), main.getParkBeans().keySet());

        tap(map(main), map(main).getWidth() / 2f, map(main).getHeight() / 2f); // the rider stands at Raffles Place
        assertEquals(View.VISIBLE, main.rlNearbyDetail.getVisibility());
        assertEquals("1 Raffles Place, Singapore 048616", main.tvNearbyDetailAddress.getText().toString());
        assertEquals("Raffles Place", main.tvNearbyDetailDes.getText().toString());
        for (long end = System.currentTimeMillis() + 10_000; main.ivNearbyDetailImage.getDrawable() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(main.ivNearbyDetailImage.getDrawable());
        main.llNavigation.performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getData().toString().contains("com.google.android.apps.maps"));

        backend.state().getAsJsonArray("parks").get(0).getAsJsonObject().addProperty("address", "3 Raffles Place, Singapore 048617");
        map(main).getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(1.3200, 103.8550), 16)));
        Start.settle(main);
        waitFor(() -> main.getParkBeans().keySet().equals(Collections.singleton("P3")));
        assertEquals(new HashSet<>(Arrays.asList("P3")), main.getParkBeans().keySet());
        main.ivLocation.performClick();
        Start.settle(main);
        waitFor(() -> main.getParkBeans().size() == 4);
        assertEquals(4, main.getParkBeans().size());
        tap(map(main), map(main).getWidth() / 2f, map(main).getHeight() / 2f); // the park that went and came back while its panel was open
        assertEquals("3 Raffles Place, Singapore 048617", main.tvNearbyDetailAddress.getText().toString());
        main.ivNearbyDetailClose.performClick();
        assertEquals(View.GONE, main.rlNearbyDetail.getVisibility());
    }

    /**
     * A new rider's tips stay dismissed once dismissed; the drawer holds the rider's name and menu;
     * the feed shows the static cards that arrive after the screen opened once the rider is back on it.
     */
    @Test
    public void tipsDrawerAndLateFeedCards() throws Exception {
        GCMainActivity main = launch("token-cara");
        Start.locate(1.2840, 103.8514); // the feed drawer comes in with the first fix
        Start.settle(main);
        waitFor(() -> main.llTip.getVisibility() == View.VISIBLE && main.tvParkingTip.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.llTip.getVisibility());
        assertEquals(View.VISIBLE, main.tvParkingTip.getVisibility());
        main.tvGotIt.performClick();
        assertEquals(View.GONE, main.llTip.getVisibility());
        assertEquals(View.GONE, main.tvParkingTip.getVisibility());

        main.ivTitleLeftNav.performClick();
        assertEquals("Cara Wong", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        ListView menu = main.findViewById(R.id.lv_user_center);
        assertEquals(6, menu.getCount());
        assertEquals(app.getString(R.string.user_center_how_to_ride), menu.getItemAtPosition(2));
        menu.performItemClick(null, 2, 2);
        assertEquals(GCHowToUseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        JsonObject card = new JsonParser().parse("{\"header\": \"Night rides\", \"subText\": \"Lights on after 7 pm.\", \"cta\": \"Read\"}").getAsJsonObject();
        backend.state().getAsJsonArray("cards").add(card);
        app.initBackgroundServices(); // as at the next start of the splash; the reply comes while the main screen is open
        Start.settle(main);
        waitFor(() -> app.getStaticCards().size() == 3);
        Start.home();
        Start.controller(main).restart().resume().visible();
        Start.settle(main);
        tap(main.rvFeedCard, main.rvFeedCard.getWidth() / 2f, 10);
        main.rvFeedCard.scrollToPosition(3);
        Start.settle(main);
        waitFor(() -> Start.visibleTexts(main.getWindow().getDecorView()).contains("Night rides"));
        assertTrue(Start.visibleTexts(main.getWindow().getDecorView()).contains("Night rides"));

        GCMainActivity next = (GCMainActivity) Start.create(new Intent(app, GCMainActivity.class));
        assertEquals(View.GONE, next.llTip.getVisibility());
        assertEquals(View.GONE, next.tvParkingTip.getVisibility());
    }

    /** Outside the zone the one-off dialog shows the geofence's text, but not before the geofence has arrived. */
    @Test
    public void zoneCheckWaitsForTheGeofence() throws Exception {
        GCMainActivity main = launch("token-ada");
        List<String> fence = app.getItems();
        app.setEnclosures(null);
        Start.locate(1.3500, 103.8500);
        assertSame(main, Start.settle(main));

        app.setEnclosures(fence);
        Start.locate(1.3500, 103.8500);
        Activity dialog = settleOn(main, GCCommonDialogActivity.class);
        assertTrue(dialog.getClass().getName(), dialog instanceof GCCommonDialogActivity);
        assertTrue(Start.visibleTexts(dialog.getWindow().getDecorView()).contains(backend.state().getAsJsonObject("city").get("outsidePopup").getAsString()));

        app.setEnclosures(Collections.singletonList("103.80,1.34;103.90,1.34;103.90,1.40;103.80,1.40")); // the zone moves north, over the rider
        assertEquals(ScooterMapView.ZoneStatus.IN, main.gwMap.getZoneStatus(new NavigationHelper.LatLng(1.3500, 103.8500)));
    }

    /** A blacklisted rider (errorCode 2008) gets the dialog that leads to the help centre; an expired token leads back to the welcome screen. */
    @Test
    public void blacklistAndTokenTimeout() throws Exception {
        GCMainActivity main = launch("token-ada");
        JsonObject ada = backend.state().getAsJsonArray("riders").get(0).getAsJsonObject();
        ada.addProperty("blacklisted", true);
        Start.locate(1.2840, 103.8514);
        Activity dialog = settleOn(main, GCCommonDialogActivity.class);
        assertTrue(dialog.getClass().getName(), dialog instanceof GCCommonDialogActivity);
        assertTrue(Start.visibleTexts(dialog.getWindow().getDecorView()).contains("Your account is suspended. Please contact the help centre."));
        shadowOf(main).receiveResult(dialog.getIntent(), GCCommonDialogActivity.RESULT_RIGHT, null);
        assertEquals(GCHelpCentreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ada.remove("blacklisted");
        dialog.finish();
        backend.expireToken("token-ada");
        main.ivLocation.performClick();
        assertTrue(settleOn(main, GCNewFeatureActivity.class) instanceof GCNewFeatureActivity);
        assertTrue(main.isFinishing());
    }
}
