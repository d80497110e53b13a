/*
 * Stand-in for Google Play services maps (play-services-maps): see LatLng. One piece of a dashed
 * outline (Dot, Gap).
 */
package com.google.android.gms.maps.model;

public class PatternItem {
    PatternItem() {
    }
}
