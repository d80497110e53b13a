/*
 * Stand-in for Google Play services maps (play-services-maps): see PatternItem.
 */
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {
    public Dot() {
    }
}
