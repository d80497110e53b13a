/*
 * Submits feedback about a bike: getBody supplies the form fields and getFiles hands over the
 * photo bytes, so one request carries both. The device position is attached at send time when
 * NavigationHelper has one.
 */
package com.solrazo.cycle.android.request;

import android.text.TextUtils;

import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;
import com.solrazo.cycle.android.location.NavigationHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackRequest extends RequestParams {
    private int type;
    private String bikeNo;
    private String brokenParts;
    private String comment;
    private List<byte[]> photos;

    public FeedbackRequest(int type, String bikeNo, String brokenParts, String comment, List<byte[]> photos) {
        // This is the only request here that sets REQUEST_FLAG_INVALIDPARAMS_TOAST; the others set
        // 0, a raw number, REQUEST_FLAG_TOKENTIMEOUT_BROADCAST or nothing.
        this.flags = REQUEST_FLAG_INVALIDPARAMS_TOAST;
        this.type = type;
        this.bikeNo = bikeNo;
        this.brokenParts = brokenParts;
        this.comment = comment;
        this.photos = photos;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl+"/MKfeedback/feedback/feedback";
    }

    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> postBody = new HashMap<>();
        postBody.put("type", type);
        postBody.put("bikeNo", bikeNo);
        // brokenParts is optional and is dropped when null or empty. bikeNo and comment are always
        // put, null included.
        if (!TextUtils.isEmpty(brokenParts)) {
            postBody.put("brokenParts", brokenParts);
        }
        postBody.put("comment", comment);
        if(NavigationHelper.INSTANCE.getLastLocation() != null) {
            postBody.put("longitude", NavigationHelper.INSTANCE.getLastLocation().getLongitude());
            postBody.put("latitude", NavigationHelper.INSTANCE.getLastLocation().getLatitude());
        }
        return postBody;
    }

    @Override
    public List<byte[]> getFiles() {
        // Returns the same list reference the constructor received.
        return photos;
    }
}
