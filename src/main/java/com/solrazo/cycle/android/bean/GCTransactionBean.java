/*
 * Read-only wallet transaction, which GCDepositBean extends unchanged; price stays text, and the
 * double time is exact for millisecond values below 2^53.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

/**
 * A wallet transaction; time is in milliseconds.
 */
public class GCTransactionBean extends GCBaseBean {

    private String name;
    private String currency;
    private String price;
    private double time;

    public String getName() {
        return name;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPrice() {
        return price;
    }

    public double getTime() {
        return time;
    }
}
