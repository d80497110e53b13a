package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.bean.GCPaymentMethodListBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.Map;

/**
 * Lists the rider's payment methods, parsed as GCPaymentMethodListBean. The request takes no
 * parameters, and the callers show server errors themselves.
 */
public class PaymentMethodListRequest extends RequestParams {
    public PaymentMethodListRequest() {
        this.flags = 238;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl + "/MKPay/pay/grabPay/paymentMethodList";
    }

    @Override
    public Map<String, Object> getBody() {
        return null;
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCPaymentMethodListBean.class;
    }
}
