package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Rates a finished ride with stars and the ids of the chosen tags, comma-separated. The caller
 * shows server errors itself.
 */
public class RateTripRequest extends RequestParams {
    private Long orderId;
    private int rating;
    private String ratingTags;

    public RateTripRequest(Long orderId, int rating, String ratingTags) {
        this.orderId = orderId;
        this.rating = rating;
        this.ratingTags = ratingTags;
        this.flags = 238;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl + "/MKridingorder/ridingOrder/rateTrip";
    }

    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("rating", rating);
        body.put("ratingTags", ratingTags);
        return body;
    }
}
