package com.solrazo.cycle.android.modules.other;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test steps shared by the help, deposit and promo tests: a rider signed in before the app starts. */
public final class SignedIn {
    /**
     * Stores the seed rider's token as a sign-in leaves it, refreshes the rider from the backend as
     * the app does with a stored token, and launches the app: splash, then the main screen.
     */
    public static Activity launch(Backend backend, String token) throws Exception {
        AppConfig.baseUrl = backend.url();
        GCUserInfoBean rider = new GCUserInfoBean();
        rider.setToken(token);
        UserInfoManager.getInstance().setUserInfo(rider);
        UserInfoManager.getInstance().refreshUserInfo();
        return Start.launch(backend);
    }

    /** Runs the main looper and the backend's threads until the condition holds (30 s at most), starting no screen. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
