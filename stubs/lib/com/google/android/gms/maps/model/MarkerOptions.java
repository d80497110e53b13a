/*
 * Stand-in for Google Play services maps (play-services-maps): see Marker. What a new marker starts
 * with.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    String title;
    LatLng position;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1.0f;
    float zIndex;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Null is kept, where the library throws IllegalArgumentException.
     */
    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
