/*
 * Holds one ride for the help centre data and is written only through setters; the class has no
 * getters. Times, dates and coordinates are kept as text, exactly as the caller formats them, so
 * no parsing or time zone is applied here.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

/**
 * One ride as the help centre page is given it.
 */
public class GCHelpCentreBookingBean extends GCBaseBean {

    /**
     * String fields stay null until set.
     */
    private String id;
    private String scooterId;
    private String pickUpTime;
    private String pickUpDate;
    /**
     * dateTime is stored apart from the pick-up and drop-off dates and times; nothing here keeps
     * them consistent.
     */
    private String dateTime;
    private String pickUpCoordinates;
    private String startParkingLotId;
    private String dropOffTime;
    private String dropOffDate;
    private String dropOffCoordinates;
    private String endParkingLotId;
    /**
     * duration and distance read 0 until set, and their units are whatever the caller passes.
     */
    private int duration;
    private double distance;
    /**
     * fare stays text and is not rounded; currencySymbol and paymentType are separate fields
     * beside it.
     */
    private String fare;
    private String currencySymbol;
    private String paymentType;
    /**
     * tripStatus is free text, and this class accepts any value.
     */
    private String tripStatus;

    public void setId(String id) {
        this.id = id;
    }

    public void setScooterId(String scooterId) {
        this.scooterId = scooterId;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public void setPickUpDate(String pickUpDate) {
        this.pickUpDate = pickUpDate;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setPickUpCoordinates(String pickUpCoordinates) {
        this.pickUpCoordinates = pickUpCoordinates;
    }

    public void setStartParkingLotId(String startParkingLotId) {
        this.startParkingLotId = startParkingLotId;
    }

    public void setDropOffTime(String dropOffTime) {
        this.dropOffTime = dropOffTime;
    }

    public void setDropOffDate(String dropOffDate) {
        this.dropOffDate = dropOffDate;
    }

    public void setDropOffCoordinates(String dropOffCoordinates) {
        this.dropOffCoordinates = dropOffCoordinates;
    }

    public void setEndParkingLotId(String endParkingLotId) {
        this.endParkingLotId = endParkingLotId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setTripStatus(String tripStatus) {
        this.tripStatus = tripStatus;
    }
}
