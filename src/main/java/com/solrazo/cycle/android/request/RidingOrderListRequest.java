/*
 * Requests one page of riding orders, with the caller choosing both the lastBeginTime cursor and
 * the page size; flags are left inherited.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.bean.GCOrderListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class RidingOrderListRequest extends RequestParams {
    private double lastBeginTime;
    private int pageSize;

    public RidingOrderListRequest(double lastBeginTime, int pageSize) {
        this.lastBeginTime = lastBeginTime;
        this.pageSize = pageSize;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl+"/MKridingorder/ridingOrder/getRidingOrderList";
    }

    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> body = new HashMap<>();
        // Unlike the payment list requests, the cursor is always sent, even when 0, so (0, 10)
        // sends {lastBeginTime=0.0, pageSize=10}.
        body.put("lastBeginTime", lastBeginTime);
        // pageSize is passed through unchecked, so 0 or negative values reach the body as given.
        body.put("pageSize", pageSize);
        return body;
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCOrderListBean.class;
    }

    @Override
    protected boolean allowEmptyResponse() {
        return true;
    }
}
