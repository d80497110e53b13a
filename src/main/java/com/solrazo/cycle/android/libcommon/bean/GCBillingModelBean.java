package com.solrazo.cycle.android.libcommon.bean;

/**
 * The billing model shown with the parking and plan texts.
 */
public class GCBillingModelBean extends GCBaseBean {
    private String priceDes;
    private String currency;
    private String introductoryPrice;

    public String getPriceDes() {
        return priceDes;
    }

    public String getCurrency() {
        return currency;
    }

    public String getIntroductoryPrice() {
        return introductoryPrice;
    }
}
