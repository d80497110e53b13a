/*
 * Stand-in for Google Play services location (play-services-location): the served library needs Google
 * Play services on the device, which no machine here has. The fused client hands on to Android's
 * LocationManager, so the device's location is whatever its providers report.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
