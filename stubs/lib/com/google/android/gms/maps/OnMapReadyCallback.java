/*
 * Stand-in for Google Play services maps (play-services-maps): see MapView.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
