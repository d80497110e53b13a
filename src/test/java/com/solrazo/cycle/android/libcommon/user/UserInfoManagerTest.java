/*
 * Follows a rider through UserInfoManager. Setting a rider stores it in SharedPreferences without
 * the token in plain text and broadcasts a userinfo update. After a restart the stored rider is
 * there at once, then it is refreshed from getUserByToken, which sends the stored token and
 * broadcasts again. After clearUserInfo and a restart the token reads empty.
 */
package com.solrazo.cycle.android.libcommon.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.solrazo.cycle.android.libcommon.AppContextHolder;
import com.solrazo.cycle.android.libcommon.TestBackend;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContextHolder.class)
public class UserInfoManagerTest {
    private TestBackend backend;

    @After
    public void tearDown() throws Exception {
        backend.server.shutdown();
    }

    @Test
    public void riderIsSetRestoredRefreshedByTokenAndCleared() throws Exception {
        backend = new TestBackend();
        // Counts userinfo update broadcasts: it should reach 1 after setUserInfo and 2 after the
        // token refresh.
        AtomicInteger updates = new AtomicInteger();
        LocalBroadcastManager.getInstance(AppContextHolder.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.incrementAndGet();
            }
        }, new IntentFilter("com.pridatro.cycle.userinfo.update"));
        GCUserInfoBean rider = new GCUserInfoBean();
        rider.setToken("t-7");
        rider.setName("Ann");
        UserInfoManager.getInstance().setUserInfo(rider);
        TestBackend.await(() -> updates.get() == 1);

        String stored = AppContextHolder.getContext()
                .getSharedPreferences(UserInfoManager.class.getName(), Context.MODE_PRIVATE)
                .getString(GCUserInfoBean.class.getName(), null);
        // The stored form of the rider must not contain the token as plain text.
        assertFalse(stored.contains("t-7"));

        // The reply is queued before the restart because the restart itself starts the token
        // refresh; no other call triggers it.
        backend.reply("/MKcore/user/getUserByToken", "{\"errorCode\":0,\"errorMsg\":\"\",\"data\":"
                + "{\"token\":\"t-7\",\"name\":\"Ann Lee\",\"completedTrips\":3}}");
        TestBackend.restart(null);
        // Right after the restart the name is still the stored "Ann"; the refreshed "Ann Lee"
        // arrives only after the second broadcast.
        assertEquals("Ann", UserInfoManager.getInstance().getUserInfo().getName());
        TestBackend.await(() -> updates.get() == 2);
        assertEquals("t-7", TestBackend.envelope(backend.next()).getString("token"));
        assertEquals("Ann Lee", UserInfoManager.getInstance().getUserInfo().getName());
        assertEquals(3, UserInfoManager.getInstance().getUserInfo().getCompletedTrips());

        UserInfoManager.getInstance().clearUserInfo();
        TestBackend.restart(null);
        // After clearing and restarting, the rider object still exists but its token is an empty
        // string, not null.
        assertEquals("", UserInfoManager.getInstance().getUserInfo().getToken());
    }
}
