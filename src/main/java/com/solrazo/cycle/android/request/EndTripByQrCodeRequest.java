/*
 * Ends a ride order from a scanned QR code. It sends the scanned url and the orderId, plus the
 * device's last known position when one exists.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;
import com.solrazo.cycle.android.location.NavigationHelper;

import java.util.HashMap;
import java.util.Map;

public class EndTripByQrCodeRequest extends RequestParams {
    private String url;
    private long orderId;

    public EndTripByQrCodeRequest(String url, long orderId) {
        this.url = url;
        this.orderId = orderId;
        this.flags = 0;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl+"/MKridingorder/ridingOrder/endTripByQRCode";
    }

    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> params = new HashMap<>();
        // url goes in unchecked, so a null url is sent as a null value.
        params.put("url", url);
        params.put("orderId", orderId);
        // The location is read from NavigationHelper when getBody runs, not at construction.
        // Longitude and latitude are added together or not at all.
        if(NavigationHelper.INSTANCE.getLastLocation() != null) {
            params.put("longitude", NavigationHelper.INSTANCE.getLastLocation().getLongitude());
            params.put("latitude", NavigationHelper.INSTANCE.getLastLocation().getLatitude());
        }
        return params;
    }

    @Override
    protected boolean allowEmptyResponse() {
        return true;
    }
}
