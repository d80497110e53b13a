/*
 * Changes the selected payment type by sending one id, with flags set to the raw value 242.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class PaymentUpdateRequest extends RequestParams {
    private String paymentTypeId;

    public PaymentUpdateRequest(String paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
        this.flags = 242;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl+"/MKPay/pay/grabPay/payment/update";
    }

    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> params = new HashMap<>();
        // The key is spelled "paymentTypeID" with a capital ID, unlike the field. The key string,
        // not the field name, is what is sent.
        params.put("paymentTypeID", paymentTypeId);
        return params;
    }
}
