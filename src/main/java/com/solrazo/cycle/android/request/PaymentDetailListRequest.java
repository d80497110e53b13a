/*
 * Requests one page of payment details by a lastTime cursor. It mirrors
 * DepositPaymentDetailListRequest but calls a different path, names GCTransactionListBean, and
 * leaves allowEmptyResponse and flags inherited.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.bean.GCTransactionListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class PaymentDetailListRequest extends RequestParams {
    private double lastTime;
    private int pageSize;

    public PaymentDetailListRequest(double lastTime) {
        // Callers always get a page size of 20, because the two-argument constructor is private.
        this(lastTime, 20);
    }

    private PaymentDetailListRequest(double lastTime, int pageSize) {
        this.lastTime = lastTime;
        this.pageSize = pageSize;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl+"/MKPay/pay/grabPay/paymentDetailList";
    }

    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> parmas = new HashMap<>();
        // Zero means no cursor: PaymentDetailListRequest(0) sends {pageSize=20}, and any other
        // value, such as 1234.0, adds lastTime.
        if (lastTime != 0) {
            parmas.put("lastTime", lastTime);
        }
        parmas.put("pageSize", pageSize);
        return parmas;
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCTransactionListBean.class;
    }
}
