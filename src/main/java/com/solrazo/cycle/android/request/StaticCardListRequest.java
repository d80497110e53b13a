/*
 * Fetches the static card list with a null body and flags cleared to 0, naming
 * GCStaticCardListBean as the response bean.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.bean.GCStaticCardListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.Map;

public class StaticCardListRequest extends RequestParams {
    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCStaticCardListBean.class;
    }

    public StaticCardListRequest() {
        this.flags = 0;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl + "/MKcore/staticCard/list";
    }

    @Override
    public Map<String, Object> getBody() {
        // The list needs no parameters, so no body map is built.
        return null;
    }
}
