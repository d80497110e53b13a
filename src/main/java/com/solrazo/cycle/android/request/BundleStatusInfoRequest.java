/*
 * Queries bundle status with no body and answers false to allowEmptyResponse. Unlike the other
 * requests here, it narrows the getBeanClass return type to GCBundleStatusInfoBean rather than
 * GCBaseBean.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.bean.GCBundleStatusInfoBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.Map;

public class BundleStatusInfoRequest extends RequestParams {

    @Override
    public String getPath() {
        return AppConfig.baseUrl+"/MKcore/bundle/bundleStatusInfo";
    }

    @Override
    protected Class<? extends GCBundleStatusInfoBean> getBeanClass() {
        return GCBundleStatusInfoBean.class;
    }

    @Override
    public Map<String, Object> getBody() {
        // There is nothing to send, so the body is null rather than an empty map.
        return null;
    }

    @Override
    protected boolean allowEmptyResponse() {
        return false;
    }
}
