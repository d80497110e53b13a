/*
 * Sends the promo code the rider typed to the server and has the reply parsed as GCOfferBean; the
 * network layer takes the path, body and bean class from these overrides.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.bean.GCOfferBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up the offer of a promo code the rider typed. The caller shows server errors itself.
 */
public class PromoCodeRequest extends RequestParams {
    private String promoCode;

    public PromoCodeRequest(String promoCode) {
        this.promoCode = promoCode;
        this.flags = 238;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl + "/MKridingorder/offer/promoCode";
    }

    @Override
    public Map<String, Object> getBody() {
        // A new map on each call holding only the code as given; a null or empty code is still
        // sent under its key, since nothing here checks it.
        Map<String, Object> body = new HashMap<>();
        body.put("promoCode", promoCode);
        return body;
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCOfferBean.class;
    }
}
