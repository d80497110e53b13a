/*
 * Stand-in for Crashlytics (crash reporting service, a Fabric kit; not served): collects nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
