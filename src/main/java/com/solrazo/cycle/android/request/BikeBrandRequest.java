/*
 * Builds the body for the bike-brand lookup and sends only the values the caller supplied. Each of
 * the three constructor values is checked separately in getBody, so any mix of them may go out,
 * and TextUtils.isEmpty treats null and "" alike.
 */
package com.solrazo.cycle.android.request;

import android.text.TextUtils;

import com.solrazo.cycle.android.bean.GCBikeBrandBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class BikeBrandRequest extends RequestParams {
    private String url;
    private Integer brandId;
    private String bikeNo;

    public BikeBrandRequest(String url, Integer brandId, String bikeNo) {
        this.url = url;
        this.brandId = brandId;
        this.bikeNo = bikeNo;
        this.flags = 0;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl + "/MKbike/bike/getBikeBrand";
    }

    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(url)) {
            params.put("url", url);
        }

        if (!TextUtils.isEmpty(bikeNo)) {
            params.put("bikeNo", bikeNo);
        }

        // brandId is unboxed here, so it must not be null; pass -1 to leave it out. For example,
        // (null, 7, "B12") gives {brandId=7, bikeNo=B12}.
        if (brandId != -1) {
            params.put("brandId", brandId);
        }
        return params;
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCBikeBrandBean.class;
    }
}
