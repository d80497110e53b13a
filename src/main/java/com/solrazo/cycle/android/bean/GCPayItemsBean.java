package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

/**
 * One item of a payment; satisfied is 0 while it is not covered.
 */
public class GCPayItemsBean extends GCBaseBean {

    private String name;
    private String currency;
    private String price;
    private int satisfied;

    public String getName() {
        return name;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPrice() {
        return price;
    }

    public int getSatisfied() {
        return satisfied;
    }
}
