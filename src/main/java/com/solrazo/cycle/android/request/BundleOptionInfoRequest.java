/*
 * Fetches bundle option info from a fixed path with no body, names GCMemberBundlesBean as the
 * response bean and answers false to allowEmptyResponse.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.bean.GCMemberBundlesBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.Map;

public class BundleOptionInfoRequest extends RequestParams {

    @Override
    public String getPath() {
        return AppConfig.baseUrl+"/MKcore/bundle/getBundleOptionInfo";
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCMemberBundlesBean.class;
    }

    @Override
    public Map<String, Object> getBody() {
        // The endpoint takes no parameters, so null is returned instead of a map.
        return null;
    }

    @Override
    protected boolean allowEmptyResponse() {
        return false;
    }
}
