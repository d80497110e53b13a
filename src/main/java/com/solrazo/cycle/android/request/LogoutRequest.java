/*
 * Logs the user out by calling the logout path with a null body; flags are never set here, so they
 * keep their inherited value.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.Map;

public class LogoutRequest extends RequestParams {
    @Override
    public String getPath() {
        return AppConfig.baseUrl + "/MKcore/user/logout";
    }

    @Override
    public Map<String, Object> getBody() {
        return null;
    }
}
