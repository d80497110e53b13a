/*
 * Requests one page of deposit payment details, paged by a lastTime cursor. The public constructor
 * fixes the page size at 20, since the two-argument constructor is private.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.bean.GCDepositListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class DepositPaymentDetailListRequest extends RequestParams {

    /**
     * getBody compares this cursor with exactly 0, so any other value, negatives included, is
     * sent.
     */
    private double lastTime;
    private int pageSize;

    public DepositPaymentDetailListRequest(double lastTime) {
        this(lastTime, 20);
    }

    private DepositPaymentDetailListRequest(double lastTime, int pageSize) {
        this.lastTime = lastTime;
        this.pageSize = pageSize;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl+"/MKPay/pay/grabPay/depositPaymentDetailList";
    }

    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> parmas = new HashMap<>();
        // A lastTime of 0 leaves the key out: new DepositPaymentDetailListRequest(0) sends
        // {pageSize=20}, while a cursor of 1234.0 sends {lastTime=1234.0, pageSize=20}.
        if (lastTime != 0) {
            parmas.put("lastTime", lastTime);
        }
        parmas.put("pageSize", pageSize);
        return parmas;
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCDepositListBean.class;
    }

    @Override
    protected boolean allowEmptyResponse() {
        return true;
    }
}
