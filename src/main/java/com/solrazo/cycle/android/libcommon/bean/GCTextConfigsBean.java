/*
 * A mutable holder for display strings, a list of strings and a nested GCBillingModelBean, exposed
 * through plain getters and setters with no validation or defaults. No field is initialised, so
 * each getter returns null until its setter is called, unlike GCUserInfoBean, which starts its
 * strings as "".
 */
package com.solrazo.cycle.android.libcommon.bean;

import java.util.ArrayList;

public class GCTextConfigsBean extends GCBaseBean {
  /**
   * The setter keeps the caller's list reference and the getter returns that same list, so adding
   * to or clearing it through either side changes what this bean holds.
   */
  private ArrayList<String> userEducationFineText;
  private String parkingFineText;
  private String onTripFineCollapsedHeader;
  private String onTripFineExpandedHeader;
  private String onTripFineBody;
  private String endTripConfirmationHeader;
  private String endTripConfirmationBody;
  /**
   * A nested bean kept by reference; null until setBillingModel is called, so callers must check
   * it before reading billing details.
   */
  private GCBillingModelBean billingModel;

  public ArrayList<String> getUserEducationFineText() {
    return userEducationFineText;
  }

  public void setUserEducationFineText(ArrayList<String> userEducationFineText) {
    this.userEducationFineText = userEducationFineText;
  }

  public String getParkingFineText() {
    return parkingFineText;
  }

  public void setParkingFineText(String parkingFineText) {
    this.parkingFineText = parkingFineText;
  }

  public String getOnTripFineCollapsedHeader() {
    return onTripFineCollapsedHeader;
  }

  public void setOnTripFineCollapsedHeader(String onTripFineCollapsedHeader) {
    this.onTripFineCollapsedHeader = onTripFineCollapsedHeader;
  }

  public String getOnTripFineExpandedHeader() {
    return onTripFineExpandedHeader;
  }

  public void setOnTripFineExpandedHeader(String onTripFineExpandedHeader) {
    this.onTripFineExpandedHeader = onTripFineExpandedHeader;
  }

  public String getOnTripFineBody() {
    return onTripFineBody;
  }

  public void setOnTripFineBody(String onTripFineBody) {
    this.onTripFineBody = onTripFineBody;
  }

  public String getEndTripConfirmationHeader() {
    return endTripConfirmationHeader;
  }

  public void setEndTripConfirmationHeader(String endTripConfirmationHeader) {
    this.endTripConfirmationHeader = endTripConfirmationHeader;
  }

  public String getEndTripConfirmationBody() {
    return endTripConfirmationBody;
  }

  public void setEndTripConfirmationBody(String endTripConfirmationBody) {
    this.endTripConfirmationBody = endTripConfirmationBody;
  }

  public GCBillingModelBean getBillingModel() {
    return billingModel;
  }

  public void setBillingModel(GCBillingModelBean billingModel) {
    this.billingModel = billingModel;
  }
}
