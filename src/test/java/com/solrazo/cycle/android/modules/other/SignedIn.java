package com.solrazo.cycle.android.modules.other;

import android.app.Activity;

import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.backend.Backend;
import com.solrazo.cycle.start.Start;

/** Test step shared by the help, deposit, web page, how-to-ride and promo tests: a rider signed in before the app starts. */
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
}
