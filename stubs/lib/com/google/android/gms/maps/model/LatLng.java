/*
 * Stand-in for Google Play services maps (play-services-maps): the served library needs Google Play
 * services on the device, which no machine here has. A point in degrees; android-maps-utils' PolyUtil
 * reads its two fields.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
