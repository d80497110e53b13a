/*
 * Stand-in for Google Play services maps (play-services-maps): see CameraUpdateFactory. A move of the
 * camera, worked out against the map's density when the map applies it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** A bounds move centres the box and takes the zoom at which it fills width x height less padding. */
    CameraPosition apply(float density) {
        if (bounds == null) return CameraPosition.fromLatLngZoom(target, zoom);
        double west = Projection.x(bounds.southwest.longitude);
        double east = Projection.x(bounds.northeast.longitude);
        double north = Projection.y(bounds.northeast.latitude);
        double south = Projection.y(bounds.southwest.latitude);
        LatLng centre = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
        double worldPixels = Math.min(Math.max(1, width - 2 * padding) / (east - west),
                Math.max(1, height - 2 * padding) / (south - north));
        return CameraPosition.fromLatLngZoom(centre, (float) (Math.log(worldPixels / (256 * density)) / Math.log(2)));
    }
}
