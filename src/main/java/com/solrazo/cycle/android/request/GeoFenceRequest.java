/*
 * Fetches geofence data with a null body and flags cleared to 0, naming GCGeoFenceListBean as the
 * response bean.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.bean.GCGeoFenceListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.Map;

public class GeoFenceRequest extends RequestParams {
    public GeoFenceRequest() {
        this.flags = 0;
    }
    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCGeoFenceListBean.class;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl+"/MKcore/geofence/getGeoFence";
    }

    @Override
    public Map<String, Object> getBody() {
        // No parameters are needed, so the path alone identifies the request and the body is null.
        return null;
    }
}
