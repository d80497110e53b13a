/*
 * Builds the unlock request from whichever scooter identifiers and offer choices the caller
 * passed, and adds the last known location when there is one. Each optional value is checked in
 * getBody, so callers pass null for what they lack and the server gets only what was given.
 */
package com.solrazo.cycle.android.request;

import android.text.TextUtils;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;
import com.solrazo.cycle.android.location.NavigationHelper;
import com.solrazo.cycle.android.modules.unlock.bean.GCPreOrderBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlocks a scooter, named by its scanned QR code or by its number, and opens a riding order,
 * with the offer or promo code the rider chose. The reply is parsed as GCPreOrderBean.
 */
public class UnlockRequest extends RequestParams {
    private String scanCode;
    private Integer brandId;
    private String bikeNo;
    private String offerId;
    private Long redemptionId;
    private String promoCodeUuid;

    public UnlockRequest(String scanCode, Integer brandId, String bikeNo, String offerId,
                         Long redemptionId, String promoCodeUuid) {
        this.scanCode = scanCode;
        this.brandId = brandId;
        this.bikeNo = bikeNo;
        this.offerId = offerId;
        this.redemptionId = redemptionId;
        this.promoCodeUuid = promoCodeUuid;
        this.flags = REQUEST_FLAG_TOKENTIMEOUT_BROADCAST;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl + "/MKridingorder/ridingOrder/unlock";
    }

    @Override
    public Map<String, Object> getBody() {
        // Built anew on each call, so the location is the one known when the body is asked for,
        // not when the request was constructed.
        Map<String, Object> params = new HashMap<>();
        // Only the values given go into the body; a redemption id of 0 means none.
        if (!TextUtils.isEmpty(scanCode)) {
            params.put("url", scanCode);
        }
        if (!TextUtils.isEmpty(bikeNo)) {
            params.put("bikeNo", bikeNo);
        }
        // brandId is only checked for null, so a brand of 0 is still sent, unlike a redemption id
        // of 0.
        if (brandId != null) {
            params.put("brandId", brandId);
        }
        if (!TextUtils.isEmpty(offerId)) {
            params.put("offerId", offerId);
        }
        // Example: a redemption id of 0L is left out just as null is, while 5L goes out as
        // redemptionID.
        if (redemptionId != null && redemptionId != 0) {
            params.put("redemptionID", redemptionId);
        }
        if (!TextUtils.isEmpty(promoCodeUuid)) {
            params.put("promoCodeUUID", promoCodeUuid);
        }
        // Longitude and latitude go in together or not at all; with no known location the body
        // carries neither.
        if (NavigationHelper.INSTANCE.getLastLocation() != null) {
            params.put("longitude", NavigationHelper.INSTANCE.getLastLocation().getLongitude());
            params.put("latitude", NavigationHelper.INSTANCE.getLastLocation().getLatitude());
        }
        return params;
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCPreOrderBean.class;
    }
}
