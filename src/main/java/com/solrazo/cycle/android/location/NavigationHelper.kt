/*
 * Process-wide singleton that holds a fused location client, measures straight-line distance
 * between points, fetches the device's last known position and opens walking navigation in Google
 * Maps. init must run before requestLocation, otherwise the client is null and the request
 * silently does nothing, with no callback. A successful fix is stored in lastLocation before the
 * callback hears of it, while a null fix or a failed task both end in onLocationUnavailable.
 */
package com.solrazo.cycle.android.location

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

object NavigationHelper {

    /**
     * Created only on the first init call; later calls keep this client even when given another
     * context.
     */
    @SuppressLint("StaticFieldLeak") private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Overwritten on every init call, and the private setter leaves init as the only outside way
     * to set it.
     */
    var mapDataSource: MapDataSource? = null
        private set
    /**
     * Written only by a non-null fix, so after an unavailable or failed request it keeps its
     * previous value.
     */
    var lastLocation: LatLng? = null
    var mode: Int = 0
    var countryCode: String? = "SG"
    var cityCode: String? = ""

    fun init(context: Context, mapDataSource: MapDataSource) {
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        }
        NavigationHelper.mapDataSource = mapDataSource
    }

    /**
     * Wraps both points in Location objects and returns distanceTo in metres; for example (0, 0)
     * to (0, 1) gives roughly 111 km.
     */
    fun distanceBetween(fromPoint: LatLng, toPoint: LatLng): Float {
        return Location("from").apply {
            latitude = fromPoint.latitude
            longitude = fromPoint.longitude
        }.distanceTo(Location("to").apply {
            latitude = toPoint.latitude
            longitude = toPoint.longitude
        })
    }

    /**
     * Location permission is not checked here and must already be granted. The cached last
     * location can be null even on success, which is passed to LocationSuccessListener.
     */
    @SuppressLint("MissingPermission")
    fun requestLocation(callback: LocationCallback?) {
        fusedLocationClient?.lastLocation?.addOnSuccessListener(LocationSuccessListener(callback))?.addOnFailureListener(LocationFailureListener(callback))
    }

    private class LocationSuccessListener(private val callback: LocationCallback?) : OnSuccessListener<Location> {
        override fun onSuccess(location: Location?) {
            handleLocation(location)
        }

        private fun handleLocation(location: Location?) {
            if (location != null) {
                // Stored before the callback runs, so the callback can read either its argument or
                // lastLocation.
                lastLocation = LatLng(location.latitude, location.longitude)
                callback?.onLocationReceived(lastLocation)
            } else {
                callback?.onLocationUnavailable()
            }
        }
    }

    private class LocationFailureListener(private val callback: LocationCallback?) : OnFailureListener {
        override fun onFailure(e: Exception) {
            // A failed task is reported to the callback the same way as a missing fix.
            e.printStackTrace()
            callback?.onLocationUnavailable()
        }
    }

    // Opens walking navigation in Google Maps, or its store page when Maps is not installed.
    fun openNavigation(context: Context, lat: Double, lng: Double) {
        // The mode=w parameter asks for walking directions.
        val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=$lat,$lng&mode=w"))
        mapIntent.setPackage("com.google.android.apps.maps")
        // Starting the Maps intent only after it resolves avoids an ActivityNotFoundException when
        // Maps is absent.
        if (mapIntent.resolveActivity(context.packageManager) != null) {
            context.startActivity(mapIntent)
            return
        }
        try {
            // Tries the Play Store app first and falls back to the web store page if nothing
            // handles the market scheme.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")))
        } catch (anfe: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps")))
        }

    }

    class LatLng(val latitude: Double, val longitude: Double)
    interface MapDataSource {
        fun getItems(): List<String>
        fun isAvailable(): Boolean
    }
    interface LocationCallback {
        fun onLocationReceived(latLng: LatLng?)
        fun onLocationUnavailable()
    }
}
