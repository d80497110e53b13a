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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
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
        // settings, set once the application has started (its onCreate sets the base URL)
        AppConfig.baseUrl = backend.url();
        GrabIdPartner.serviceUrl = backend.url() + "/signin/";
        ScribeImpl.prdEventEndPoint = backend.url() + "/v2/track";
        ScribeImpl.prdTransmitterEndPoint = backend.url() + "/x-transmitter/v1/scribesdk-android/";

        // the device: location permissions granted, GPS on, in the city
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.2840);
        here.setLongitude(103.8514);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return settle(create(launcher));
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
                shown = create(shadowOf(app).getNextStartedActivity());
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

    /** Creates, starts and resumes the screen an intent names, as Android would. */
    public static Activity create(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Started " + type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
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
