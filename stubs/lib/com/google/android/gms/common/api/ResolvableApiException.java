/*
 * Stand-in for Google Play services base (play-services-base): the served library needs Google Play
 * services on the device, which no machine here has. A failure that the user can put right through the
 * screen its resolution opens.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ResolvableApiException extends Exception {
    private final PendingIntent resolution;

    public ResolvableApiException(PendingIntent resolution) {
        super("resolution required");
        this.resolution = resolution;
    }

    /** Opens the resolution; its result comes back to the activity's onActivityResult under requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }
}
