/*
 * Stand-in for Google Play services location (play-services-location): see SettingsClient. The answer
 * of a passed check.
 */
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
