/*
 * Holds one set of payment-method details as a mutable GCBaseBean: method type and status, balance
 * with currency, a description and a list of pay items, and credit card number and icon. Every
 * member is a private field with a getter and a setter that return or replace it directly, with no
 * checks and no required call order.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

import java.util.List;

public class GCPaymentInfoBean extends GCBaseBean {

    private String grabPayType;
    /**
     * Boxed Integer, so a status that was never set stays null rather than becoming 0.
     */
    private Integer grabPayStatus;

    private String balance;
    private String currency;
    private String payItemDes;
    /**
     * No initializer, so getPayItems returns null until setPayItems runs; the setter keeps the
     * caller's list reference, so later changes to that list are visible through this bean.
     */
    private List<GCPayItemsBean> payItems;

    private String grabPayNotBindDes;
    private String creditCardNo;
    private String creditCardIcon;
    /**
     * A String here, unlike the int paymentType in GCOrderBean, so a value cannot move between the
     * two without conversion.
     */
    private String paymentType;
    private String paymentIcon;

    public String getGrabPayType() {
        return grabPayType;
    }

    public void setGrabPayType(String grabPayType) {
        this.grabPayType = grabPayType;
    }

    public Integer getGrabPayStatus() {
        return grabPayStatus;
    }

    public void setGrabPayStatus(Integer grabPayStatus) {
        this.grabPayStatus = grabPayStatus;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPayItemDes() {
        return payItemDes;
    }

    public void setPayItemDes(String payItemDes) {
        this.payItemDes = payItemDes;
    }

    public List<GCPayItemsBean> getPayItems() {
        return payItems;
    }

    public void setPayItems(List<GCPayItemsBean> payItems) {
        this.payItems = payItems;
    }

    public String getGrabPayNotBindDes() {
        return grabPayNotBindDes;
    }

    public void setGrabPayNotBindDes(String grabPayNotBindDes) {
        this.grabPayNotBindDes = grabPayNotBindDes;
    }

    public String getCreditCardNo() {
        return creditCardNo;
    }

    public void setCreditCardNo(String creditCardNo) {
        this.creditCardNo = creditCardNo;
    }

    public String getCreditCardIcon() {
        return creditCardIcon;
    }

    public void setCreditCardIcon(String creditCardIcon) {
        this.creditCardIcon = creditCardIcon;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getPaymentIcon() {
        return paymentIcon;
    }

    public void setPaymentIcon(String paymentIcon) {
        this.paymentIcon = paymentIcon;
    }
}
