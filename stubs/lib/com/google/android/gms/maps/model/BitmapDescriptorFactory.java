/*
 * Stand-in for Google Play services maps (play-services-maps): see BitmapDescriptor.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Works before maps are initialised, unlike the library's.
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }
}
