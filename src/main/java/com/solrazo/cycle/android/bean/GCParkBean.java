/*
 * Read-only view of one parking spot: there are getters only, and no setter or constructor in this
 * class writes the fields. Unset numbers read 0 and unset strings null.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

/**
 * A parking spot on the map. Serializable through GCBaseBean: the detail screen gets it in its intent.
 */
public class GCParkBean extends GCBaseBean {

    private String id;
    private String img;
    private int scooterNumber;
    private int spaceLevel;
    /**
     * latitude and longitude default to 0.0, so an unset spot reads as the point 0,0 and cannot be
     * told apart from a real one there.
     */
    private double latitude;
    private double longitude;
    private String address;
    private String des;
    private String photo;

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public int getScooterNumber() {
        return scooterNumber;
    }

    public int getSpaceLevel() {
        return spaceLevel;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getDes() {
        return des;
    }

    public String getPhoto() {
        return photo;
    }
}
