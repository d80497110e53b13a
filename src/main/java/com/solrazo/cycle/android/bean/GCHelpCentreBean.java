/*
 * Collects what the help centre page is given: callers set each field and then add rides to the
 * bookings list. Only setters exist, plus getBookings.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What the help centre page is given about the app, the rider and the recent rides, as JSON.
 */
public class GCHelpCentreBean extends GCBaseBean {

    /**
     * String fields stay null until their setter is called.
     */
    private String appVersion;
    private String country;
    private String email;
    private String name;
    private String partnerUserID;
    private String phone;
    private String source;
    private String userCoordinates;
    /**
     * Starts as an empty list, so it is not null; the class never replaces it, and getBookings
     * returns this same list, so adding to that result is how rides get in.
     */
    private List<GCHelpCentreBookingBean> bookings = new ArrayList<>();

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPartnerUserID(String partnerUserID) {
        this.partnerUserID = partnerUserID;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUserCoordinates(String userCoordinates) {
        this.userCoordinates = userCoordinates;
    }

    public List<GCHelpCentreBookingBean> getBookings() {
        return bookings;
    }
}
