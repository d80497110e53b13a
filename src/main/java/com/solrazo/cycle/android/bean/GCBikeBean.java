package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

/**
 * A scooter: its number, brand, battery level in percent and the estimate of its range.
 */
public class GCBikeBean extends GCBaseBean {

    private String no;
    private int brandId;
    private int batteryLevel;
    private String estimateDes;

    public String getNo() {
        return no;
    }

    public int getBrandId() {
        return brandId;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public String getEstimateDes() {
        return estimateDes;
    }
}
