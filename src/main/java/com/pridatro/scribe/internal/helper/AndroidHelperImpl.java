/*
 * Collects device, app and network facts from Android system services and Build constants, and
 * keeps string settings in one private SharedPreferences file named by PREFERENCE_KEY. Total RAM
 * is read once in the constructor and cached, so getDeviceRam never queries the system again. Most
 * lookups catch failures and return an empty string, null or zero instead of throwing, so callers
 * must treat those values as unknown. The location manager is held as a replaceable reference and
 * asked for location data only on demand.
 */
package com.pridatro.scribe.internal.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.pridatro.scribe.ScribeLocationManager;
import com.pridatro.scribe.internal.UserLocation;

public class AndroidHelperImpl implements AndroidHelper {

    private final Context context;
    private static final String PREFERENCE_KEY = "scribe_pref";
    /**
     * Not final: setLocationManager may replace or clear it at any time, and
     * getLastKnownLocationData reads whatever reference is current.
     */
    private ScribeLocationManager locationManager;
    /**
     * Filled once by getTotalMemory during construction; stays 0 when the total could not be read.
     */
    private final double deviceMemoryInMB;

    public AndroidHelperImpl(Context context, ScribeLocationManager locationManager) {
        this.context = context;
        this.locationManager = locationManager;
        this.deviceMemoryInMB = getTotalMemory();
    }

    /**
     * Returns whole mebibytes as a double, or 0 below API 16 or when the activity service is
     * unavailable.
     */
    private double getTotalMemory() {
        double totalMemory = 0;
        // MemoryInfo.totalMem exists only from API 16, hence the strictly-greater check against
        // API 15.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) return totalMemory;
            activityManager.getMemoryInfo(mi);
            // Long division by 2^20 truncates before widening to double: 3,000,000,000 bytes gives
            // 2861, not 2861.02.
            totalMemory = mi.totalMem / 0x100000L;
        }
        return totalMemory;
    }

    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    @Override
    public String getStringFromSharedPreference(String key) {
        // Null, not an empty string, when the key was never stored.
        return getSharedPreferences().getString(key, null);
    }

    @Override
    public void saveInSharedPreference(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following read sees the value even before it is persisted.
        editor.apply();
    }

    @Override
    public ScribeLocationManager getLocationManager() {
        return locationManager;
    }

    @Override
    public void setLocationManager(ScribeLocationManager locationManager) {
        this.locationManager = locationManager;
    }

    /**
     * Reads the per-device ANDROID_ID setting; the annotation silences lint's hardware-identifier
     * warning.
     */
    @SuppressLint("HardwareIds")
    @Override
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getAppVersionName() {
        PackageInfo packageInfo = getPackageInfo();
        // An empty string stands for a missing package record, as in getAppPackageName.
        if (packageInfo == null) return "";
        return packageInfo.versionName;
    }

    @Override
    public String getAppPackageName() {
        PackageInfo packageInfo = getPackageInfo();
        if (packageInfo == null) return "";
        return packageInfo.packageName;
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getDeviceBrand() {
        return Build.BRAND;
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public int[] getScreenResolution() {
        // Pixel size from the current display metrics, returned as {width, height}.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{
                dm.widthPixels,
                dm.heightPixels
        };
    }

    @Override
    public String getLocale() {
        // Locale.toString form, for example "en_US".
        return context.getResources().getConfiguration().locale.toString();
    }

    @Override
    public String getTelcoProvider() {
        // Stays empty when the telephony service is absent, and any exception during the lookup
        // also yields an empty string.
        String providerName = "";
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null) {
                providerName = telephonyManager.getNetworkOperatorName();
            }
        } catch (Exception e) {
            return "";
        }
        return providerName;
    }

    @Override
    public String getNetworkConnectionType() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without ACCESS_NETWORK_STATE granted, the lookup is skipped and the method returns
            // an empty string rather than "NOT_CONNECTED".
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                // A missing connectivity service is treated like having no active network.
                NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                    return "NOT_CONNECTED";
                }
                // Wi-Fi is reported directly; other non-mobile types fall past this if chain and
                // end as an empty string.
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "WIFI";
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Subtypes not listed here fall out of the switch and end as an empty string;
                    // for example EDGE gives "2G" and HSPAP gives "3G".
                    switch (activeNetworkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return "2G";

                        case TelephonyManager.NETWORK_TYPE_EVDO_0:  // fall through
                        case TelephonyManager.NETWORK_TYPE_EVDO_A: // fall through
                        case TelephonyManager.NETWORK_TYPE_EVDO_B: // fall through
                        case TelephonyManager.NETWORK_TYPE_HSDPA: // fall through
                        case TelephonyManager.NETWORK_TYPE_HSPA: // fall through
                        case TelephonyManager.NETWORK_TYPE_HSPAP: // fall through
                        case TelephonyManager.NETWORK_TYPE_HSUPA: // fall through
                        case TelephonyManager.NETWORK_TYPE_UMTS: // fall through
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            return "3G";

                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                        case 19: // LTE carrier aggregation
                            return "4G";
                    }
                }
            }
        } catch (Exception error) {
            // Any failure during the lookup yields an empty string, the same result as an unknown
            // type.
            return "";
        }

        return "";
    }

    private PackageInfo getPackageInfo() {
        try {
            // Flags 0 requests only the basic package record, which holds the name and version
            // fields read above.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public UserLocation getLastKnownLocationData() {
        // Null when no location manager is set; otherwise the manager's own answer is passed
        // through.
        if (locationManager == null) return null;
        return locationManager.provideLastKnownLocation();
    }

    @Override
    public double getDeviceRam() {
        // Cached at construction; see getTotalMemory.
        return deviceMemoryInMB;
    }
}
