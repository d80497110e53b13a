/*
 * Base activity that, on its first resume, checks that location permission is granted and that
 * device settings support a high-accuracy location request. It then reports the outcome through
 * three abstract callbacks. requestLocation checks the fine and coarse permissions and either
 * proceeds, asks for them, or reports denial. Once permission is granted, requestLocationUpdates
 * asks the settings client to check the settings and, when the failure is resolvable, starts the
 * system resolution flow. The answers arrive through onRequestPermissionsResult with code 1001 and
 * onActivityResult with code 1002.
 */
package com.solrazo.cycle.android.activity

import android.Manifest
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

abstract class LocationActivity : BaseLoadingActivity() {

    /**
     * Holds the checkLocation argument of the last requestLocation call, false after the automatic
     * call from onResume; subclasses can read it but not set it.
     */
    var locationCheckEnabled = true
        private set
    /**
     * Makes the automatic request run once per activity instance, not on every resume.
     */
    private var locationRequested: Boolean = false


    override fun onResume() {
        super.onResume()

        if (!locationRequested) {
            locationRequested = true
            requestLocation(false)
        }
    }

    protected abstract fun onLocationSettingsResolved()

    protected abstract fun onLocationSettingsDenied()

    protected abstract fun onLocationPermissionDenied()

    fun requestLocation(checkLocation: Boolean = true) {
        locationCheckEnabled = checkLocation
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            requestLocationUpdates()
        } else {
            // Denial is reported without prompting only when the rationale applies to both
            // permissions; otherwise, including the first request, the system permission prompt is
            // shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) && ActivityCompat.shouldShowRequestPermissionRationale(
                    this@LocationActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                onLocationPermissionDenied()
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    REQUEST_PERMISSION_LOCATION
                )
            }
        }
    }

    private fun requestLocationUpdates() {
        // Describes high-accuracy updates every 5000 ms; it is used only to check settings, and no
        // location updates are subscribed here.
        val locationRequest = LocationRequest()
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        locationRequest.setInterval(5000L)
        locationRequest.setFastestInterval(5000L)

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        val client = LocationServices.getSettingsClient(this)

        val task = client.checkLocationSettings(builder.build())
        // Listeners registered with the activity are tied to its lifecycle, so they are removed
        // when the activity stops.
        task.addOnSuccessListener(this, object : OnSuccessListener<LocationSettingsResponse> {
            override fun onSuccess(locationSettingsResponse: LocationSettingsResponse?) {
                onLocationSettingsResolved()
            }
        })
        task.addOnFailureListener(this, object : OnFailureListener {
            override fun onFailure(e: Exception) {
                // Ask the user to change the location settings if the failure can be resolved
                if (e is ResolvableApiException) {
                    try {
                        // The user's answer to the resolution dialog comes back to
                        // onActivityResult with request code 1002.
                        e.startResolutionForResult(
                            this@LocationActivity,
                            1002
                        )
                    } catch (sendEx: IntentSender.SendIntentException) {
                        // If the resolution intent cannot be sent, this is treated the same as the
                        // user declining the settings change.
                        onLocationSettingsDenied()
                    }
                } else {
                    onLocationSettingsDenied()
                }
            }
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            var granted = grantResults.isNotEmpty()
            // Granted only if every result is granted. An empty grantResults (an interrupted
            // request) counts as denied.
            for (result in grantResults) {
                granted = granted and (result == PackageManager.PERMISSION_GRANTED)
            }
            if (granted) {
                requestLocationUpdates()
            } else {
                onLocationPermissionDenied()
            }
        }
    }


    /**
     * Calling super keeps BaseLoadingActivity's handling of its 2008 dialog result working.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1002) {
            // Any result other than RESULT_OK, including the user backing out of the dialog,
            // counts as a denial.
            if (resultCode == RESULT_OK) {
                onLocationSettingsResolved()
            } else {
                onLocationSettingsDenied()
            }
        }
    }

    companion object {
        /**
         * Request code for the runtime permission prompt, matched in onRequestPermissionsResult;
         * it differs from the activity result codes 1002 and 2008.
         */
        private const val REQUEST_PERMISSION_LOCATION = 1001
    }
}
