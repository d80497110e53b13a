/*
 * Attaches an offer, and optionally a promo code, to a riding order and names GCOrderBean as the
 * response bean. getBody mixes always-sent and optional keys, and it adds the last known position
 * when one exists.
 */
package com.solrazo.cycle.android.request;

import android.text.TextUtils;

import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;
import com.solrazo.cycle.android.location.NavigationHelper;

import java.util.HashMap;
import java.util.Map;

public class UpdateOrderOfferIdRequest extends RequestParams {
    private String offerId;
    /**
     * The order id is a String here, unlike the Long orderId in RidingOrderInfoRequest.
     */
    private String orderId;
    private Long redemptionId;
    private String promoCodeUuid;

    public UpdateOrderOfferIdRequest(String offerId, String orderId,
                                     Long redemptionId, String promoCodeUuid) {
        this.offerId = offerId;
        this.orderId = orderId;
        this.redemptionId = redemptionId;
        this.promoCodeUuid = promoCodeUuid;
        this.flags = 0;
    }

    @Override
    public String getPath() {
            return AppConfig.baseUrl+"/MKridingorder/offer/updateOrderOfferId";
    }

    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> params = new HashMap<>();
        // offerId and redemptionID are always put, null included. The keys "redemptionID" and
        // "promoCodeUUID" are spelled differently from their fields.
        params.put("offerId", offerId);
        params.put("redemptionID", redemptionId);
        // orderId and promoCodeUuid are dropped when null or empty. For example, ("o1", "", 5L,
        // null) gives {offerId=o1, redemptionID=5}, plus coordinates if a location is known.
        if (!TextUtils.isEmpty(orderId)) {
            params.put("orderId", orderId);
        }

        if (!TextUtils.isEmpty(promoCodeUuid)) {
            params.put("promoCodeUUID", promoCodeUuid);
        }
        if(NavigationHelper.INSTANCE.getLastLocation()!=null) {
            params.put("longitude", NavigationHelper.INSTANCE.getLastLocation().getLongitude());
            params.put("latitude", NavigationHelper.INSTANCE.getLastLocation().getLatitude());
        }
        return params;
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
