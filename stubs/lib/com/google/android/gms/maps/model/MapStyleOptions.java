/*
 * Stand-in for Google Play services maps (play-services-maps): see LatLng. A style in the maps' JSON
 * form, kept as given; the stand-in's map draws a plain background whatever the style.
 */
package com.google.android.gms.maps.model;

public final class MapStyleOptions {
    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }
}
