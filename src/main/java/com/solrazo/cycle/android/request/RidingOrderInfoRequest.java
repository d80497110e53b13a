/*
 * Fetches one riding order by id and scene with flags set to 0 and an empty response allowed. The
 * response bean is GCOrderBean, the same bean UpdateOrderOfferIdRequest names.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class RidingOrderInfoRequest extends RequestParams {

    /**
     * orderId is a boxed Long, so a null id is accepted and sent as a null value.
     * UpdateOrderOfferIdRequest instead carries the order id as a String.
     */
    private Long orderId;
    private int scene;

    public RidingOrderInfoRequest(Long orderId, int scene) {
        this.orderId = orderId;
        this.scene = scene;
        this.flags = 0;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl+"/MKridingorder/ridingOrder/getRidingOrderInfo";
    }

    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("scene", scene);
        return body;
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCOrderBean.class;
    }

    @Override
    protected boolean allowEmptyResponse() {
        return true;
    }
}
