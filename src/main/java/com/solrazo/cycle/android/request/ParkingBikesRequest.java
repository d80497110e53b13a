/*
 * Looks up the bikes for one parking id. Flags are set to the raw value 242, an empty response is
 * allowed, and the response bean is GCParkingBikeListBean, the same bean RingBikesRequest names.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.bean.GCParkingBikeListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class ParkingBikesRequest extends RequestParams {
    private String id;

    public ParkingBikesRequest(String id) {
        this.id = id;
        flags = 242;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl+"/MKbike/bike/getParkingBikes";
    }

    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> params = new HashMap<>();
        // id is put as given, so a null id is sent as a null value rather than left out.
        params.put("id", id);
        return params;
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCParkingBikeListBean.class;
    }

    @Override
    protected boolean allowEmptyResponse() {
        return true;
    }
}
