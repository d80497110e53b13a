/*
 * Holds three int counters and one String description as a mutable GCBaseBean, with one getter and
 * one setter per field. There is no constructor here, so the ints start at 0 and ridingPriceDes
 * starts as null until a setter assigns them.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

public class GCBundleStatusInfoBean extends GCBaseBean {

    private int packageStatus;
    private int packageLeftDays;
    private int packageLeftTimes;
    /**
     * Kept as text, so no parsing or formatting happens here; the getter returns exactly the
     * String that was last stored.
     */
    private String ridingPriceDes;

    public int getPackageStatus() {
        return packageStatus;
    }

    public void setPackageStatus(int packageStatus) {
        this.packageStatus = packageStatus;
    }

    public int getPackageLeftDays() {
        return packageLeftDays;
    }

    public void setPackageLeftDays(int packageLeftDays) {
        this.packageLeftDays = packageLeftDays;
    }

    public int getPackageLeftTimes() {
        return packageLeftTimes;
    }

    public void setPackageLeftTimes(int packageLeftTimes) {
        this.packageLeftTimes = packageLeftTimes;
    }

    public String getRidingPriceDes() {
        return ridingPriceDes;
    }

    public void setRidingPriceDes(String ridingPriceDes) {
        this.ridingPriceDes = ridingPriceDes;
    }
}
