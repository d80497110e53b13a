/*
 * Stand-in for Google Play services maps (play-services-maps): see LatLng. A marker's image, kept as
 * given (a bitmap or a drawable id); the stand-in's map draws no markers.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
