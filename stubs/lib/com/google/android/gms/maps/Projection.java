/*
 * Stand-in for Google Play services maps (play-services-maps): see MapView. Screen pixels to places and
 * back for one camera, in the Web Mercator projection: at zoom z the world is 256 * 2^z dp wide.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double centreX;
    private final double centreY;
    private final double worldPixels;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, float density) {
        centreX = x(camera.target.longitude);
        centreY = y(camera.target.latitude);
        worldPixels = 256 * density * Math.pow(2, camera.zoom);
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double x = centreX + (point.x - width / 2.0) / worldPixels;
        double y = centreY + (point.y - height / 2.0) / worldPixels;
        return new LatLng(latitude(Math.max(0, Math.min(1, y))), longitude(x - Math.floor(x)));
    }

    Point toScreenLocation(LatLng place) {
        return new Point((int) Math.round(width / 2.0 + (x(place.longitude) - centreX) * worldPixels),
                (int) Math.round(height / 2.0 + (y(place.latitude) - centreY) * worldPixels));
    }

    /** World coordinates from 0 to 1: x eastwards from longitude -180, y southwards from the top. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
