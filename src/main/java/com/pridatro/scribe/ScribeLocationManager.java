package com.pridatro.scribe;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.pridatro.scribe.internal.UserLocation;

/**
 * Implement this interface in order to provide location to Scribe SDK.
 */
public interface ScribeLocationManager {
    /**
     * This method is called by Scribe SDK to collect the location. It is up to the implementer to
     * decide how often to update.
     *
     * @return UserLocation
     */
    UserLocation provideLastKnownLocation();

    /**
     * Registers a callback that is invoked once a location is available.
     *
     * @param onLocationFound is callback lambda function
     */
    void onLocationFound(Function0<Unit> onLocationFound);
}
