/*
 * Asks the server to ring a set of bikes of one brand. It sends the bike numbers, brandId and
 * opsType, plus the device's last known position when available. It names GCParkingBikeListBean,
 * shared with ParkingBikesRequest, and allows an empty response.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.bean.GCParkingBikeListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;
import com.solrazo.cycle.android.location.NavigationHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RingBikesRequest extends RequestParams {
    private List<String> bikeNos;
    private int brandId;
    private int opsType;

    public RingBikesRequest(List<String> bikeNos, int brandId, int opsType) {
        this.bikeNos = bikeNos;
        this.brandId = brandId;
        this.opsType = opsType;
        this.flags = 0;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl+"/MKbike/bike/ringing";
    }

    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> body = new HashMap<>();
        // The List object itself is put, not a joined string, so an empty or null list is sent as
        // given.
        body.put("bikeNos", bikeNos);
        body.put("brandId", brandId);
        body.put("opsType", opsType);
        // The location is read at send time, and both coordinates are added or neither.
        if(NavigationHelper.INSTANCE.getLastLocation() != null) {
            body.put("longitude", NavigationHelper.INSTANCE.getLastLocation().getLongitude());
            body.put("latitude", NavigationHelper.INSTANCE.getLastLocation().getLatitude());
        }
        return body;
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
