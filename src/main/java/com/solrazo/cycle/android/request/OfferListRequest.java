package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.bean.GCOfferListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.Map;

/**
 * Lists the rider's rewards, parsed as GCOfferListBean. The request takes no parameters, and the
 * caller shows server errors itself.
 */
public class OfferListRequest extends RequestParams {
    public OfferListRequest() {
        this.flags = 238;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl + "/MKridingorder/offer/getOfferList";
    }

    @Override
    public Map<String, Object> getBody() {
        return null;
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCOfferListBean.class;
    }
}
