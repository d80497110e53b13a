/*
 * Asks for a refund by calling the refund path with a null body; flags and the bean class stay
 * inherited.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.Map;

public class RefundRequest extends RequestParams {
    @Override
    public String getPath() {
        return AppConfig.baseUrl+"/MKPay/pay/grabPay/refund";
    }

    @Override
    public Map<String, Object> getBody() {
        return null;
    }

}
