/*
 * The start: runs the app in Robolectric, its host. Not a test (its name matches none of surefire's
 * test patterns); README's "Start" command runs it by name. It starts the backend stand-in, launches
 * the application and the launcher activity that the manifest declares, points the app's outside
 * addresses (backend, sign-in service, analytics gateway) at the stand-in, puts the device in the
 * city, lets the splash run, then prints the screen shown with its visible texts and saves its PNG
 * under target/. It does the host's part only: each screen the app starts is created as Android would.
 */
package com.solrazo.cycle.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridatro.partner.sdk.GrabIdPartner;
import com.pridatro.scribe.ScribeImpl;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        try {
            Activity shown = launch(backend);
            System.out.println("Screen shown: " + shown.getClass().getName());
            for (String text : visibleTexts(shown.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            File png = new File("target/start-screen.png");
            save(shown.getWindow().getDecorView(), png);
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    /**
     * Starts the launcher activity with the backend stand-in behind the app and the device in the
     * city, runs each screen the app starts in turn, and returns the one shown once they settle.
     */
    public static Activity launch(Backend backend) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return launch(backend, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The same with the launcher started by this intent (a deep link's data or extras on it). */
    public static Activity launch(Backend backend, Intent launcher) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        screens.clear(); // an earlier test's screens

        // settings, set once the application has started (its onCreate sets the base URL)
        AppConfig.baseUrl = backend.url();
        GrabIdPartner.serviceUrl = backend.url() + "/signin/";
        ScribeImpl.prdEventEndPoint = backend.url() + "/v2/track";
        ScribeImpl.prdTransmitterEndPoint = backend.url() + "/x-transmitter/v1/scribesdk-android/";

        // the device: location permissions granted, GPS on, in the city
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locate(1.2840, 103.8514);

        return settle(create(launcher));
    }

    /**
     * Puts the device at this place: its GPS fix, which the app gets as its last location and as a
     * location update. The app asks for an update every 5 s at most, so the clock moves on 5 s first.
     */
    public static void locate(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(here);
    }

    /**
     * Replies come on the backend's threads, timers on the main looper's clock: runs both, creating
     * each screen the app starts, until the screen shown is not finishing, isn't the launcher, and
     * stays the same for a second, or until the app starts another app's screen. Returns that screen.
     */
    public static Activity settle(Activity shown) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName();
        long settledSince = System.currentTimeMillis();
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                break; // another app's screen (browser, maps, wallet): the host's part, left to the caller
            } else if (next != null) {
                shown = open(shadowOf(app).getNextStartedActivity());
                settledSince = System.currentTimeMillis();
            } else if (shown.isFinishing() || shown.getClass().getName().equals(launcher)) {
                settledSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - settledSince > 1000) {
                break;
            }
            Thread.sleep(20);
        }
        return shown;
    }

    /**
     * As Android would: the screen on top, for a single-top intent (or anywhere for a single-task
     * screen or a clear-top intent, the screens above it closed), gets the intent through
     * onNewIntent; any other intent creates its screen, also one single-top by its manifest alone.
     */
    private static Activity open(Intent intent) throws Exception {
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean anywhere = mode == ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        for (int i = screens.size() - 1; singleTop && i >= 0; i--) {
            Activity open = screens.get(i).get();
            if (open.isFinishing()) continue;
            if (open.getComponentName().equals(intent.getComponent())) {
                for (ActivityController<? extends Activity> above : screens.subList(i + 1, screens.size())) above.get().finish();
                System.out.println("New intent for " + open.getClass().getName());
                screens.get(i).newIntent(intent);
                return open;
            }
            if (!anywhere) break;
        }
        return create(intent);
    }

    /** Creates, starts and resumes the screen an intent names, as Android would. */
    public static Activity create(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Started " + type.getName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The rider leaves the app (the home button): each screen not yet destroyed stops, as Android would. */
    public static void home() {
        for (ActivityController<? extends Activity> screen : screens) if (!screen.get().isDestroyed()) screen.pause().stop();
    }

    /** The controller of a screen that create made, to take it through its lifecycle as Android would. */
    public static ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> screen : screens) if (screen.get() == activity) return screen;
        throw new IllegalArgumentException(activity + " was not made by create");
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void save(View root, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
