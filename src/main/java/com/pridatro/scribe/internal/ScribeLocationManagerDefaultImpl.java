/*
 * Supplies the user's location from the fused location provider's last known fix, caching it and
 * asking again once the cached fix is missing or older than the interval. provideLastKnownLocation
 * returns the cache right away and starts an asynchronous fetch when needed. onLocationFound runs
 * its callback at once when a fix is cached, and otherwise only after a fetch succeeds with a
 * non-null location. A fetch needs fine or coarse location permission plus the gms version
 * meta-data; without them nothing is fetched and no callback runs. The success listener writes
 * lastKnownLocation and lastUpdateTime.
 */
package com.pridatro.scribe.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.pridatro.scribe.ScribeLocationManager;

public class ScribeLocationManagerDefaultImpl implements ScribeLocationManager {
    // 30 minutes
    private static final long LOCATION_UPDATE_INTERVAL = 1800000;
    private final Context context;
    private final ScribeTimeService timeService;
    /**
     * Zero means no fix has been stored yet; otherwise it holds elapsedRealtime at the last
     * successful fetch.
     */
    private long lastUpdateTime = 0L;
    private UserLocation lastKnownLocation;
    /**
     * Created on the first permitted fetch and reused after that.
     */
    private FusedLocationProviderClient fusedLocationProviderClient;

    public ScribeLocationManagerDefaultImpl(final Context context, final ScribeTimeService timeService) {
        this.context = context;
        this.timeService = timeService;
    }

    @Override
    public UserLocation provideLastKnownLocation() {
        // The fetch is asynchronous, so the value returned below is the previous one; the very
        // first call returns null.
        if (checkIfLocationUpdateRequired()) {
            startListeningLocation(null);
        }

        return lastKnownLocation;
    }

    @Override
    public void onLocationFound(Function0<Unit> onLocationFound) {
        if (lastKnownLocation != null) {
            // With a cached fix the callback runs at once on the caller's thread.
            onLocationFound.invoke();
        } else {
            // If the fetch is skipped, fails or yields null, this callback is never invoked.
            startListeningLocation(onLocationFound);
        }

    }

    private boolean checkIfLocationUpdateRequired() {
        // Example: last update at 1,000,000 ms and now 2,900,000 ms gives 1,900,000, which is
        // above 1,800,000, so a refresh is due; a gap of exactly 1,800,000 is not, because the
        // test is strict.
        return lastUpdateTime == 0 || timeService.elapsedRealtime() - lastUpdateTime > LOCATION_UPDATE_INTERVAL || lastKnownLocation == null;
    }

    private void startListeningLocation(final Function0<Unit> function) {
        // Either permission is enough; only when both are missing does it warn and return.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && android.support.v4.app.ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.w("Scribe", "You have to set location permission to use location services.");
            return;
        }
        if (!isGMSMetaDataSet()) {
            Log.i("Scribe", "You have to set the gms meta data to use location services.");
            return;
        }

        if (fusedLocationProviderClient == null) {
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        }
        fusedLocationProviderClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // A null fix leaves the cache and timestamp untouched, so the next
                        // provideLastKnownLocation call fetches again.
                        if (location != null) {
                            // The constructor is given longitude first, then latitude.
                            lastKnownLocation = new UserLocation(location.getLongitude(), location.getLatitude());
                            lastUpdateTime = timeService.elapsedRealtime();
                            if (function != null)
                                function.invoke();
                        }
                    }

                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed fetch only logs; the cache and timestamp stay as they were.
                        LogUtil.e("Don't have location!");
                    }
                })
        ;
    }

    private boolean isGMSMetaDataSet() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                // Only the key's presence is checked; any non-null value counts.
                return !(info.metaData.get("com.google.android.gms.version") == null);
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any lookup error, such as the package not being found, counts as missing meta-data.
            return false;
        }
    }
}
