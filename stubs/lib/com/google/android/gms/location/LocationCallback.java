/*
 * Stand-in for Google Play services location (play-services-location): see FusedLocationProviderClient.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
