/*
 * Stand-in for Google Play services maps (play-services-maps): see PatternItem. A gap of a length in
 * pixels.
 */
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public final float length;

    public Gap(float length) {
        this.length = length;
    }
}
