/*
 * Sets up the process in onCreate: MultiDex first, then the encrypted base URL, the user, config,
 * content and navigation managers, Leanplum, crash reporting, attribution and a partner SDK, plus
 * a counter that turns activity starts and stops into local foreground and background broadcasts.
 * initBackgroundServices, a separate call, registers the receivers for those broadcasts, fires the
 * first requests and stores the geofence and static-card results in fields. The interface methods
 * hand those fields and the last known location back to the managers, and scaleDisplayDensity
 * rewrites display density for one activity.
 */
package com.solrazo.cycle.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.pridatro.partner.sdk.GrabIdPartner;
import com.pridatro.scribe.Scribe;
import com.pridatro.scribe.ScribeFactory;
import com.pridatro.scribe.ScribeLogcatLevel;
import com.solrazo.cycle.android.bean.GCGeoFenceListBean;
import com.solrazo.cycle.android.bean.GCStaticCardBean;
import com.solrazo.cycle.android.bean.GCStaticCardListBean;
import com.solrazo.cycle.android.libcommon.AppContextHolder;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.config.ConfigManager;
import com.solrazo.cycle.android.libcommon.content.ContentConfigManager;
import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest;
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener;
import com.solrazo.cycle.android.libcommon.utils.CryptoUtils;
import com.solrazo.cycle.android.libcommon.utils.VersionUtils;
import com.solrazo.cycle.android.location.NavigationHelper;
import com.solrazo.cycle.android.modules.main.OrderStateReceiver;
import com.solrazo.cycle.android.modules.other.HowToRideManager;
import com.solrazo.cycle.android.request.GeoFenceRequest;
import com.solrazo.cycle.android.request.StaticCardListRequest;
import com.solrazo.wheels.R;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.annotations.Parser;

import java.util.List;

import io.fabric.sdk.android.Fabric;

public class GCApplication extends AppContextHolder implements NavigationHelper.MapDataSource, ConfigManager.LocationSource {

    public static long startTime = 0L;
    /**
     * Stays null unless initBackgroundServices sees a minimum interval of 1 and getInstance
     * succeeds; getScribe returns it as is, so callers must handle null.
     */
    private Scribe scribe;
    public String outsidePopup;
    public boolean visible;
    public List<String> enclosures;
    /**
     * Null until the first static-card response; each success replaces the whole list.
     */
    private List<GCStaticCardBean> staticCards;


    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install must run here, after the base context is attached and before onCreate,
        // so classes in secondary dex files can load during the rest of startup.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public Scribe getScribe() {
        return scribe;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = System.currentTimeMillis();
        // Assigned before any check below reads it; it picks the URL and Leanplum keys and gates
        // crash reporting and attribution.
        AppConfig.debugMode = false;
        // Rewrites the formatted version code on every launch under "version" in private
        // preferences named after this class.
        getSharedPreferences(GCApplication.class.getSimpleName(), Context.MODE_PRIVATE).edit().putString("version", VersionUtils.getFormattedVersionCode(this)).apply();
        if (AppConfig.debugMode) {
            AppConfig.baseUrl = CryptoUtils.decryptWithKey2(getString(R.string.config_develop_http_url));
        } else {
            AppConfig.baseUrl = CryptoUtils.decryptWithKey2(getString(R.string.config_playstore_http_url));
        }

        // The application is passed as both data source and location source, so these managers can
        // call back into getLatitude, getLongitude, isAvailable and getItems.
        NavigationHelper.INSTANCE.init(this, this);
        UserInfoManager.initialize(this);
        ConfigManager.initialize(this, this);
        ContentConfigManager.initialize(this);

        Leanplum.setApplicationContext(this);
        // Context, variable parsing, lifecycle callbacks and app id are all set before
        // Leanplum.start closes the block.
        Parser.parseVariables(this);
        LeanplumActivityHelper.enableLifecycleCallbacks(this);
        if (AppConfig.debugMode) {
            Leanplum.setAppIdForProductionMode(
                    CryptoUtils.decryptWithKey2(getString(R.string.config_develop_leanplum_appid)),
                    CryptoUtils.decryptWithKey2(getString(R.string.config_develop_leanplum_accesskey)));
        } else {
            Leanplum.setAppIdForProductionMode(
                    CryptoUtils.decryptWithKey2(getString(R.string.config_playstore_leanplum_appid)),
                    CryptoUtils.decryptWithKey2(getString(R.string.config_playstore_leanplum_accesskey)));
        }
        Leanplum.start(this);

        // Crash reporting and AppsFlyer start only outside debug mode; AppsFlyer gets its
        // decrypted key without a conversion listener and is initialized before startTracking.
        if (!AppConfig.debugMode) {
            Fabric.with(this, new Crashlytics());
        }
        if (!AppConfig.debugMode) {
            AppsFlyerLib.getInstance().init(CryptoUtils.decryptWithKey2(getString(R.string.config_appsflyer_dev_key)), null, getApplicationContext());
            AppsFlyerLib.getInstance().startTracking(this);
        }

        GrabIdPartner grabIdPartner = GrabIdPartner.Companion.getInstance();
        grabIdPartner.initialize(this);

        // The app comes to the foreground when its first screen starts and goes to the background
        // when its last one stops: OrderStateReceiver and ConfigManager wait for these broadcasts.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Activities started but not yet stopped. Trace: A starts (0 to 1, foreground sent), B
            // starts (1 to 2), A stops (2 to 1), B stops (1 to 0, background sent).
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment tests the old count, so only the 0 to 1 step broadcasts.
                if (started++ == 0) {
                    LocalBroadcastManager.getInstance(GCApplication.this).sendBroadcast(new Intent("com.pridatro.cycle.application.foreground"));
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement tests the new count, so only the 1 to 0 step broadcasts.
                if (--started == 0) {
                    LocalBroadcastManager.getInstance(GCApplication.this).sendBroadcast(new Intent("com.pridatro.cycle.application.background"));
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * LocalBroadcastManager delivers only to receivers already registered, so foreground and
     * background transitions before this call reach neither receiver.
     */
    public void initBackgroundServices() {
        // ConfigManager hears only background; OrderStateReceiver is registered for both actions.
        LocalBroadcastManager.getInstance(this).registerReceiver(ConfigManager.getInstance(),
                new IntentFilter("com.pridatro.cycle.application.background"));
        LocalBroadcastManager.getInstance(this).registerReceiver(OrderStateReceiver.INSTANCE,
                new IntentFilter("com.pridatro.cycle.application.foreground"));
        LocalBroadcastManager.getInstance(this).registerReceiver(OrderStateReceiver.INSTANCE,
                new IntentFilter("com.pridatro.cycle.application.background"));
        OrderStateReceiver.INSTANCE.sendStateRequest(null);
        ConfigManager.getInstance().refresh();
        ContentConfigManager.getInstance().fetchConfig();
        HowToRideManager.INSTANCE.loadHowToRideText();
        // Reads whatever minimum interval ConfigManager holds right after refresh was started;
        // only the value 1 sets DEBUG logcat level and initializes scribe.
        if (ConfigManager.getInstance().getMinInterval() == 1) {
            // Any Throwable is printed and swallowed so startup goes on; if getInstance throws,
            // scribe stays null, and if initialize throws, scribe keeps the uninitialized
            // instance.
            try {
                ScribeFactory.setLogLevel(ScribeLogcatLevel.DEBUG);
                scribe = ScribeFactory.getInstance(this);
                scribe.initialize("wheels", false);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        GeoFenceRequest geoFenceRequest = new GeoFenceRequest();
        geoFenceRequest.setListener(new ResponseListener() {
            @Override
            public void onBeanSuccess(GCBaseBean bean) {
                // The three fields below feed getItems, isAvailable and outsidePopup, and they
                // change only on a successful response.
                GCGeoFenceListBean geoFence = (GCGeoFenceListBean) bean;
                ((GCApplication) GCApplication.getInstance()).setEnclosures(geoFence.getEnclosures());
                ((GCApplication) GCApplication.getInstance()).setVisible(geoFence.isVisible());
                ((GCApplication) GCApplication.getInstance()).setOutsidePopup(geoFence.getOutsidePopup());
            }
        });
        ApiRequest.send(geoFenceRequest);

        StaticCardListRequest staticCardListRequest = new StaticCardListRequest();
        staticCardListRequest.setListener(new ResponseListener() {
            @Override
            public void onBeanSuccess(GCBaseBean bean) {
                super.onBeanSuccess(bean);
                // Assumes the bean is a GCStaticCardListBean; its cards replace any earlier list.
                GCStaticCardListBean list = (GCStaticCardListBean) bean;
                ((GCApplication) GCApplication.getInstance()).setStaticCards(list.getCards());
            }
        });
        ApiRequest.send(staticCardListRequest);
    }

    @Override
    public double getLatitude() {
        // 0.0 is returned when NavigationHelper has no last location yet, and getLongitude does
        // the same.
        double latitude = 0.0;
        if (NavigationHelper.INSTANCE.getLastLocation() != null)
            latitude = NavigationHelper.INSTANCE.getLastLocation().getLatitude();
        return latitude;
    }

    @Override
    public double getLongitude() {
        double longitude = 0.0;
        if (NavigationHelper.INSTANCE.getLastLocation() != null)
            longitude = NavigationHelper.INSTANCE.getLastLocation().getLongitude();
        return longitude;
    }

    @Override
    public boolean isAvailable() {
        // visible and enclosures are false and null until the first geofence success; getItems
        // returns the stored list itself.
        return visible;
    }

    @Override
    public List<String> getItems() {
        return enclosures;
    }

    public void setOutsidePopup(String outsidePopup) {
        this.outsidePopup = outsidePopup;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnclosures(List<String> enclosures) {
        this.enclosures = enclosures;
    }

    public List<GCStaticCardBean> getStaticCards() {
        return staticCards;
    }

    public void setStaticCards(List<GCStaticCardBean> staticCards) {
        this.staticCards = staticCards;
    }

    // Rescales density so that the activity's screen width spans the given number of dp
    public void scaleDisplayDensity(Activity activity, float desiredDpi) {
        DisplayMetrics appSystemDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics appDisplayMetrics = getResources().getDisplayMetrics();
        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();

        // Example: widthPixels 1080 and desiredDpi 360 give density 3.0; a system font ratio of
        // 1.15 makes scaledDensity 3.45, and densityDpi is (int)(160 * 3.0) = 480. desiredDpi must
        // be positive.
        float targetDensity = activityDisplayMetrics.widthPixels / desiredDpi;
        // The system scaledDensity/density ratio carries the user's font-size setting over to the
        // new density.
        float targetScaledDensity = targetDensity * (appSystemDisplayMetrics.scaledDensity / appSystemDisplayMetrics.density);
        int targetDensityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * targetDensity);

        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;

        // The application's metrics get the same three values, so its resources report the same
        // density as the activity's.
        appDisplayMetrics.density = activityDisplayMetrics.density;
        appDisplayMetrics.scaledDensity = activityDisplayMetrics.scaledDensity;
        appDisplayMetrics.densityDpi = activityDisplayMetrics.densityDpi;
    }
}
