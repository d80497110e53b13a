/*
 * Asks for bikes near a point that the caller supplies, not one read from NavigationHelper, and
 * sets REQUEST_FLAG_TOKENTIMEOUT_BROADCAST.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.bean.GCNearbyListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class NearbyBikesRequest extends RequestParams {
    private double longitude;
    private double latitude;

    /**
     * Longitude comes first here, the reverse of the (lat, lng) order in ResolveLocationRequest,
     * so check argument order at call sites.
     */
    public NearbyBikesRequest(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.flags = REQUEST_FLAG_TOKENTIMEOUT_BROADCAST;
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCNearbyListBean.class;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl+"/MKbike/bike/nearbyBikes";
    }

    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> params = new HashMap<>();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        // type is always 2, whatever the caller does; there is no constructor parameter for it.
        params.put("type", 2);
        return params;
    }

}
