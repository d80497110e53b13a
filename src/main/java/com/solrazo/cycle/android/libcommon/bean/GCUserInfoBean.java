/*
 * A mutable record of one user's account state: identity and credential strings, counters, payment
 * and deposit details, and membership values. Every String field starts as "" and every number and
 * flag starts at zero or false, so a freshly built bean is a complete blank user. Plain getters
 * and setters store and return values without checks. The only logic is equals, which
 * UserInfoManager uses to decide whether incoming data counts as a change before it persists and
 * broadcasts it. The membership fields and showCycle travel with the bean but play no part in that
 * decision.
 */
package com.solrazo.cycle.android.libcommon.bean;

public class GCUserInfoBean extends GCBaseBean {

    /**
     * These "" defaults matter because equals calls .equals on this bean's string getters. A blank
     * bean compares cleanly, and the empty token is what stops UserInfoManager from sending a
     * refresh request.
     */
    private String name = "";
    private String email = "";
    private String phone = "";
    private String token = "";
    /**
     * The int fields default to 0, so a bean that was never filled compares equal to another blank
     * bean on every numeric field.
     */
    private int completedTrips;
    private int packageStatus;
    private int packageLeftDays;
    private int packageLeftTimes;
    private String balance = "";
    private String currency = "";
    private String creditCardNo = "";
    private int paymentType;
    private String creditCardIcon = "";
    private String leanplumId = "";
    private String partnerUserID = "";
    private String accessToken = "";
    private int forcibleLockedNumber;
    private int grabPayStatus;
    private int depositStatus;
    private String depositPaid = "";
    private String depositCurrency = "";
    private int membershipStatus;
    /**
     * These two doubles are never compared in equals. A change here alone leaves two beans equal.
     */
    private double membershipStart;
    private double membershipEnd;
    private int membershipLeftDays;
    private int membershipNotifyDays;
    /**
     * Defaults to false and is not part of equality.
     */
    private boolean showCycle;


  /**
   * Value equality over a subset of fields: GrabPay, membership and showCycle fields are not
   * compared, so beans differing only there are equal and UserInfoManager treats them as unchanged.
   */
  @Override
  public boolean equals(Object obj) {
    // An identity shortcut: a bean always equals itself without any field being read.
    if (obj == this) {
      return true;
    }
    // The instanceof test also returns false for null, so equals(null) is false rather than a
    // NullPointerException.
    if (obj instanceof GCUserInfoBean == false) {
      return false;
    }
    GCUserInfoBean newInfo = (GCUserInfoBean) obj;
    // Strings are compared by exact text, so "5" and "5.0" for balance make two beans unequal even
    // if they mean the same amount. Each .equals is called on this bean's getter, so a null string
    // here throws, while a null on newInfo's side just yields false. The chain stops at the first
    // difference.
    if (!getName().equals(newInfo.getName()) ||
        !getEmail().equals(newInfo.getEmail()) ||
        !getPhone().equals(newInfo.getPhone()) ||
        !getToken().equals(newInfo.getToken()) ||
        getCompletedTrips() != newInfo.getCompletedTrips() ||
        getPackageStatus() != newInfo.getPackageStatus() ||
        getPackageLeftDays() != newInfo.getPackageLeftDays() ||
        getPackageLeftTimes() != newInfo.getPackageLeftTimes() ||
        getPaymentType() != newInfo.getPaymentType() ||
        !getBalance().equals(newInfo.getBalance()) ||
        !getCurrency().equals(newInfo.getCurrency()) ||
        !getCreditCardNo().equals(newInfo.getCreditCardNo()) ||
        !getCreditCardIcon().equals(newInfo.getCreditCardIcon()) ||
        !getLeanplumId().equals(newInfo.getLeanplumId()) ||
        !getPartnerUserID().equals(newInfo.getPartnerUserID()) ||
        !getAccessToken().equals(newInfo.getAccessToken()) ||
        getForcibleLockedNumber() != newInfo.getForcibleLockedNumber() ||
        getDepositStatus() != newInfo.getDepositStatus() ||
        !getDepositPaid().equals(newInfo.getDepositPaid()) ||
        !getDepositCurrency().equals(newInfo.getDepositCurrency())) {
      return false;
    }
    return true;
  }

  public String getName() {
        return name;
    }

    /**
     * The string setters take any value, including null. A null stored here makes a later equals
     * call on this bean throw, because equals dereferences the getter result.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getCompletedTrips() {
        return completedTrips;
    }

    public void setCompletedTrips(int completedTrips) {
        this.completedTrips = completedTrips;
    }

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

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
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

    public String getLeanplumId() {
        return leanplumId;
    }

    public void setLeanplumId(String leanplumId) {
        this.leanplumId = leanplumId;
    }

    public String getPartnerUserID() {
        return partnerUserID;
    }

    public void setPartnerUserID(String partnerUserID) {
        this.partnerUserID = partnerUserID;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getForcibleLockedNumber() {
        return forcibleLockedNumber;
    }

    public void setForcibleLockedNumber(int forcibleLockedNumber) {
        this.forcibleLockedNumber = forcibleLockedNumber;
    }

    /**
     * grabPayStatus is read and written like the other ints but, as the existing comment notes,
     * does not affect equality.
     */
    public int getGrabPayStatus() {
        return grabPayStatus;
    }

    public void setGrabPayStatus(int grabPayStatus) {
        this.grabPayStatus = grabPayStatus;
    }

    public int getDepositStatus() {
        return depositStatus;
    }

    /**
     * depositStatus, depositPaid and depositCurrency all take part in equals, so changing any one
     * of them makes UserInfoManager treat the bean as updated.
     */
    public void setDepositStatus(int depositStatus) {
        this.depositStatus = depositStatus;
    }

    public String getDepositPaid() {
        return depositPaid;
    }

    public void setDepositPaid(String depositPaid) {
        this.depositPaid = depositPaid;
    }

    public String getDepositCurrency() {
        return depositCurrency;
    }

    public void setDepositCurrency(String depositCurrency) {
        this.depositCurrency = depositCurrency;
    }
    /**
     * The membership getters and setters, like the GrabPay ones, only carry values. Updating them
     * alone never makes setUserInfo report a change.
     */
    public int getMembershipStatus() {
        return membershipStatus;
    }

    public void setMembershipStatus(int membershipStatus) {
        this.membershipStatus = membershipStatus;
    }

    public double getMembershipStart() {
        return membershipStart;
    }

    public void setMembershipStart(double membershipStart) {
        this.membershipStart = membershipStart;
    }

    public double getMembershipEnd() {
        return membershipEnd;
    }

    public void setMembershipEnd(double membershipEnd) {
        this.membershipEnd = membershipEnd;
    }

    public int getMembershipLeftDays() {
        return membershipLeftDays;
    }

    public void setMembershipLeftDays(int membershipLeftDays) {
        this.membershipLeftDays = membershipLeftDays;
    }

    public int getMembershipNotifyDays() {
        return membershipNotifyDays;
    }

    public void setMembershipNotifyDays(int membershipNotifyDays) {
        this.membershipNotifyDays = membershipNotifyDays;
    }

    public boolean isShowCycle() {
        return showCycle;
    }

    public void setShowCycle(boolean showCycle) {
        this.showCycle = showCycle;
    }

}
