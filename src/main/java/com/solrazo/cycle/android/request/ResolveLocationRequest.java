/*
 * Resolves a coordinate pair into a location code. It sends lat and lng as given, names
 * GCLocationCodeBean as the response bean and allows an empty response.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.bean.GCLocationCodeBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class ResolveLocationRequest extends RequestParams {
    private Double lat;
    private Double lng;

    /**
     * Latitude comes first, unlike in NearbyBikesRequest. Both values are boxed Doubles, so null
     * is accepted here and passed into the body as a null value.
     */
    public ResolveLocationRequest(Double lat, Double lng) {
        this.lat = lat;
        this.lng = lng;
        flags = 0;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl + "/MKexternal/external/resolveFromLocationV2";
    }

    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> params = new HashMap<>();
        params.put("lat", lat);
        params.put("lng", lng);
        return params;
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCLocationCodeBean.class;
    }

    @Override
    protected boolean allowEmptyResponse() {
        return true;
    }
}
