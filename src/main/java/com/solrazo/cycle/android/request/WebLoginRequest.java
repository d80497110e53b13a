/*
 * Exchanges a web sign-in code for user info. code, codeVerifier and nonce are always sent, the
 * last known position is added when available, and GCUserInfoBean is named as the response bean.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;
import com.solrazo.cycle.android.location.NavigationHelper;

import java.util.HashMap;
import java.util.Map;

public class WebLoginRequest extends RequestParams {
    private String code;
    private String codeVerifier;
    private String nonce;

    public WebLoginRequest(String code, String codeVerifier, String nonce) {
        this.code = code;
        this.codeVerifier = codeVerifier;
        this.nonce = nonce;
        // Flags take the raw value 238, which differs from the 242 used by ParkingBikesRequest and
        // PaymentUpdateRequest.
        this.flags = 238;
    }    @Override
    public String getPath() {
        return AppConfig.baseUrl + "/MKcore/user/webLogin";
    }

    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> body = new HashMap<>();
        // None of the three values is checked, so a null one is sent as a null value rather than
        // omitted.
        body.put("code", code);
        body.put("codeVerifier", codeVerifier);
        body.put("nonce", nonce);
        if(NavigationHelper.INSTANCE.getLastLocation() != null) {
            body.put("longitude", NavigationHelper.INSTANCE.getLastLocation().getLongitude());
            body.put("latitude", NavigationHelper.INSTANCE.getLastLocation().getLatitude());
        }
        return body;
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCUserInfoBean.class;
    }
}
