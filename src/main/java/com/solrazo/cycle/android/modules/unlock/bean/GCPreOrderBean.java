package com.solrazo.cycle.android.modules.unlock.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

/**
 * The order that an unlock request opened, and the brand of the scooter.
 */
public class GCPreOrderBean extends GCBaseBean {

    private Long orderId;
    private int brandId;

    public Long getOrderId() {
        return orderId;
    }

    public int getBrandId() {
        return brandId;
    }
}
