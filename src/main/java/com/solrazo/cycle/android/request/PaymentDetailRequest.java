/*
 * Fetches a single payment's detail by scene and paymentId, answers false to allowEmptyResponse
 * and names no bean class of its own.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class PaymentDetailRequest extends RequestParams {
    private int scene;
    private String paymentId;
    public PaymentDetailRequest(int scene, String paymentId) {
        this.scene = scene;
        this.paymentId = paymentId;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl+"/MKPay/pay/grabPay/paymentDetail";
    }

    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> params = new HashMap<>();
        params.put("scene", scene);
        // paymentId is sent unchecked, null included, while scene, being an int, is always
        // present.
        params.put("paymentId", paymentId);
        return params;
    }

    @Override
    protected boolean allowEmptyResponse() {
        return false;
    }
}
