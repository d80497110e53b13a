/*
 * Fetches search suggestions for a typed keyword near the device's last known position. Flags are
 * set to 0, the response bean is GCSearchSuggestionListBean, and an empty response is allowed.
 */
package com.solrazo.cycle.android.request;

import android.text.TextUtils;

import com.solrazo.cycle.android.bean.GCSearchSuggestionListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;
import com.solrazo.cycle.android.location.NavigationHelper;

import java.util.HashMap;
import java.util.Map;

public class SearchSuggestionRequest extends RequestParams {
    private String keyword;

    public SearchSuggestionRequest(String keyword) {
        this.keyword = keyword;
        this.flags = 0;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl + "/MKexternal/external/search/suggestion";
    }

    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> params = new HashMap<>();
        // An empty or null keyword is left out rather than sent. With no location either, the body
        // is an empty map, not null.
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        // Coordinates are taken when getBody runs, so a request built before any location was
        // known still picks up one that exists by send time.
        if (NavigationHelper.INSTANCE.getLastLocation() != null) {
            params.put("longitude", NavigationHelper.INSTANCE.getLastLocation().getLongitude());
            params.put("latitude", NavigationHelper.INSTANCE.getLastLocation().getLatitude());
        }
        return params;
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCSearchSuggestionListBean.class;
    }

    @Override
    protected boolean allowEmptyResponse() {
        return true;
    }
}
