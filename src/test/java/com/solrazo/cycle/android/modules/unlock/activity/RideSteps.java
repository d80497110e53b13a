package com.solrazo.cycle.android.modules.unlock.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.solrazo.cycle.android.modules.unlock.input.UnlockScanFragment;
import com.solrazo.cycle.android.modules.usercenter.RiderSteps;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps the ride tests share: a signed-in rider's start, waiting on the app, the next screen, the camera's part. */
public final class RideSteps {
    private RideSteps() {
    }

    /** Stores the rider as sign-in does, then starts the app from its launcher (splash, then the main screen). */
    public static Activity signedIn(Backend backend, String token) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return RiderSteps.signIn(backend, token);
    }

    /** The rider with this token in the backend's live state. */
    public static JsonObject rider(Backend backend, String token) {
        for (JsonElement r : backend.state().getAsJsonArray("riders")) {
            if (r.getAsJsonObject().get("token").getAsString().equals(token)) return r.getAsJsonObject();
        }
        throw new IllegalArgumentException(token);
    }

    /** Runs the main looper and lets the backend's threads answer until the condition holds. */
    public static void await(BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The next screen the app starts; the camera permission prompt (the device's part, granted) is passed over. */
    public static Intent nextIntent() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        await(() -> {
            Intent next = app.peekNextStartedActivity();
            if (next != null && next.getComponent() == null && next.getAction().endsWith("REQUEST_PERMISSIONS")) {
                app.getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return app.getNextStartedActivity();
    }

    /** The next screen the app starts, created as Android would. */
    public static Activity next() throws Exception {
        return Start.create(nextIntent());
    }

    /** The camera's part: the scanner's callback gets the decoded QR text. */
    public static void scan(GCUnlockActivity scanner, String text) {
        UnlockScanFragment scan = (UnlockScanFragment) scanner.getSupportFragmentManager().getFragments().get(0);
        scan.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    public static List<String> texts(View root) {
        return Start.visibleTexts(root);
    }
}
