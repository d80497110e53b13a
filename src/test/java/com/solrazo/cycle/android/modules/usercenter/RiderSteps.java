package com.solrazo.cycle.android.modules.usercenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;
import com.solrazo.wheels.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps the rider's-own-screens tests share: a rider signed in, the main screen's menu, the looper's clock. */
public final class RiderSteps {
    private RiderSteps() {
    }

    /** Stores the rider's session (a seed token) as sign-in does, starts the app and returns the main screen. */
    public static Activity signIn(Backend backend, String token) throws Exception {
        GCUserInfoBean rider = new GCUserInfoBean();
        rider.setToken(token);
        UserInfoManager.getInstance().setUserInfo(rider);
        return Start.launch(backend);
    }

    /** Opens the main screen's menu (which fetches the rider's profile), taps the row with this label and returns the screen it opens. */
    public static Activity openMenu(Activity main, String label) throws Exception {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        waitFor(() -> !UserInfoManager.getInstance().getUserInfo().getEmail().isEmpty());
        ListView menu = main.findViewById(R.id.lv_user_center);
        for (int i = 0; i < menu.getCount(); i++) {
            if (label.equals(menu.getAdapter().getItem(i))) menu.performItemClick(menu, i, i);
        }
        return Start.settle(main);
    }

    /** Runs the main looper's clock in 100 ms steps, letting the backend answer, until the condition holds (300 s of that clock at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int step = 0; step < 3000 && !condition.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Settles the app again until it shows a screen of this kind, which a late reply may bring (60 s at most). */
    public static Activity settleOn(Activity shown, Class<? extends Activity> screen) throws Exception {
        long deadline = System.currentTimeMillis() + 60_000;
        do {
            shown = Start.settle(shown);
        } while (!screen.isInstance(shown) && System.currentTimeMillis() < deadline);
        return shown;
    }

    /** Runs the main looper's clock for this long, letting the backend answer each request sent on the way. */
    public static void advance(Duration duration) throws InterruptedException {
        for (long ms = 0; ms < duration.toMillis(); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rider's order in the backend's live state. */
    public static JsonObject order(Backend backend, String token, long id) {
        for (JsonElement r : backend.state().getAsJsonArray("riders")) {
            if (!r.getAsJsonObject().get("token").getAsString().equals(token)) continue;
            for (JsonElement o : r.getAsJsonObject().getAsJsonArray("orders")) {
                if (o.getAsJsonObject().get("id").getAsLong() == id) return o.getAsJsonObject();
            }
        }
        throw new AssertionError("no order " + id);
    }

    /** The id of the newest payment the backend was asked for. */
    public static String lastPaymentId(Backend backend) {
        int count = backend.state().getAsJsonArray("payments").size();
        return count == 0 ? null : backend.state().getAsJsonArray("payments").get(count - 1).getAsJsonObject().get("paymentId").getAsString();
    }
}
