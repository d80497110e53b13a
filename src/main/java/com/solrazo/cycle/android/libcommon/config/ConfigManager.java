/*
 * Keeps per-module settings from a server in SharedPreferences, each stored as a JSON map with a
 * version beside it. refresh sends a ConfigRequest whose body carries the stored version of every
 * module. The reply goes to storeConfigs, which saves only the modules whose version changed and
 * broadcasts their names. The getters re-read the stored map for one module on each call and fall
 * back to fixed defaults. initialize must run before getInstance, and ConfigRequest.getBody calls
 * getInstance.
 */
package com.solrazo.cycle.android.libcommon.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest;
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfigManager extends BroadcastReceiver {
    private static final String prefsName = "com.solrazo.cycle.android.libcommon.b.b.a";

    /**
     * Shared with ConfigRequest, which sends one version entry for each name in this list.
     */
    static final ArrayList<String> moduleNames = new ArrayList<String>();
    /**
     * Static so that ConfigRequest can read it through getLocationSource without holding an
     * instance.
     */
    private static LocationSource locationSource;

    /**
     * Data JSON and version per module, taken from server replies. These maps are only added to,
     * so they keep entries from earlier refreshes; storeConfigs skips those entries once their
     * version matches the stored one.
     */
    private Map<String, String> configValues = new HashMap<String, String>();
    private Map<String, String> configVersions = new HashMap<String, String>();
    private Context context = null;
    /**
     * True while a request is outstanding, so that overlapping refresh calls send nothing.
     */
    private Boolean updating = false;

    private static ConfigManager instance = null;

    /**
     * The static module list is filled here. initialize builds at most one instance, so the names
     * are added only once.
     */
    private ConfigManager(Context context, LocationSource locationSource) {
        moduleNames.add("c");
        moduleNames.add("d");
        moduleNames.add("m");
        moduleNames.add("o");
        moduleNames.add("p");
        moduleNames.add("q");
        moduleNames.add("s");
        this.context = context;
        ConfigManager.locationSource = locationSource;
    }

    /**
     * Only the first call has an effect; later calls with another context or location source are
     * ignored.
     */
    public static synchronized void initialize(Context context, LocationSource locationSource) {
        if (instance == null) {
            instance = new ConfigManager(context, locationSource);
        }
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(ConfigManager.class.getName() + " is not initialized, call initialize(..) method first.");
        } else {
            return instance;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        refresh();
    }

    public void refresh() {
        // A call made while a request is in flight is dropped rather than queued.
        if (!updating) {
            updating = true;
            ConfigRequest request = new ConfigRequest();
            request.setListener(new ResponseListener() {
                @Override
                public void onMapSuccess(Map<String, ?> dataMap) {
                    // Both callbacks clear the flag. Without the reset in onError, no later
                    // refresh would ever send.
                    updating = false;
                    storeConfigs(dataMap);
                }
                @Override
                public void onError(int errCode, String errMsg) {
                    updating = false;
                }
            });
            ApiRequest.send(request);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> loadConfig(String moduleName) {
        Map<String, String> config = new HashMap<String, String>();
        try {
            SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String json = settings.getString("GeneralConfig_" + moduleName, null);
            if (!TextUtils.isEmpty(json)) {
                Type type = new TypeToken<Map<String, String>>() { }.getType();
                Map<String, String> stored = new Gson().fromJson(json, type);
                if (stored != null) {
                    config = stored;
                }
            }
        } catch (Exception e) {
            removeConfig(moduleName);
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Reads "value" of module "c" as seconds and returns milliseconds. A stored "15" gives 15000.
     * A missing value makes parseLong throw, which gives the default of 10 and so 10000.
     */
    public long getRequestTimeout(){
        long timeout;
        try {
            timeout = Long.parseLong(loadConfig("c").get("value"));
        } catch (Exception e) {
            timeout = 10;
        }

        return timeout * 1000L;
    }

    public long getConnectTimeout() {
        long timeout;
        try {
            timeout = Long.parseLong(loadConfig("d").get("value"));
        } catch (Exception e) {
            timeout = 2;
        }
        return timeout * 1000L;
    }

    public long getReadTimeout() {
        long timeout;
        try {
            timeout = Long.parseLong(loadConfig("p").get("value"));
        } catch (Exception e) {
            timeout = 30;
        }
        return timeout * 1000L;
    }

    /**
     * Unlike the timeouts, this value and getMinInterval are returned without scaling. The
     * defaults are 0 and 1.
     */
    public long getRetryCount() {
        long retryCount;
        try {
            retryCount = Long.parseLong(loadConfig("q").get("value"));
        } catch (Exception e) {
            retryCount = 0;
        }
        return retryCount;
    }

    public long getMinInterval() {
        long minInterval;
        try {
            minInterval = Long.parseLong(loadConfig("s").get("value"));
        } catch (Exception e) {
            minInterval = 1;
        }
        return minInterval;
    }

    public String getContactNumber(){
        // Returns null when module "m" or its "value" is absent.
        return loadConfig("m").get("value");
    }

    /**
     * A module never stored reports "1", so the first request sends "1" for every module.
     */
    String getVersion(String name) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String version = settings.getString("GeneralConfigVersion_" + name, "");
        if (TextUtils.isEmpty(version)) {
            version = "1";
        }
        return version;
    }

    private void removeConfig(String moduleName){
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.remove("GeneralConfig_" + moduleName);
        editor.commit();
    }

    /**
     * Stores every module whose version differs from the saved one and
     * broadcasts the names of the updated modules.
     */
    @SuppressWarnings("unchecked")
    private void storeConfigs(Map<String, ?> update){
        try {
            for (Map.Entry<String, ?> entry : update.entrySet()) {
                String moduleName = entry.getKey();
                // A non-map value throws here into the outer catch. The editor is only created
                // after this loop, so such a reply writes nothing.
                Map<String, ?> newConfig = (Map<String, ?>) entry.getValue();
                if (!TextUtils.isEmpty(moduleName)) {
                    String newVersion, newConfigJson;
                    Gson gson = new Gson();
                    if (newConfig == null) {
                        continue;
                    }

                    newVersion = (String) newConfig.get("version");

                    if (TextUtils.isEmpty(newVersion)) {
                        continue;
                    }
                    // The version is recorded even when "data" is missing. That module is then
                    // saved under the new version with its data key removed.
                    configVersions.put(moduleName, newVersion);

                    // The data is re-serialised to JSON, the format loadConfig parses back into a
                    // string map.
                    newConfigJson = gson.toJson(newConfig.get("data"));

                    if(!TextUtils.isEmpty(newConfigJson)) {
                        configValues.put(moduleName, newConfigJson);
                    }
                }
            }

            SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
            ArrayList<String> updateModuleNames = new ArrayList<String>();
            for (Map.Entry<String, String> entry : configVersions.entrySet()) {
                String updateModuleName = entry.getKey();
                String updateVersion = entry.getValue();
                // Only a version that differs from the stored one counts as an update. A reply
                // repeating version "3" for a module saved at "3" stores and broadcasts nothing.
                if(!TextUtils.isEmpty(updateModuleName) && !TextUtils.isEmpty(updateVersion) && !getVersion(updateModuleName).equals(updateVersion)) {
                    editor.putString("GeneralConfigVersion_" + updateModuleName, updateVersion);
                    updateModuleNames.add(updateModuleName);
                    String dataJson = configValues.get(updateModuleName);
                    if(TextUtils.isEmpty(dataJson)) {
                        editor.remove("GeneralConfig_" + updateModuleName);
                    } else {
                        editor.putString("GeneralConfig_" + updateModuleName, dataJson);
                    }
                }
            }

            // Every change is committed at once before the broadcast, so receivers that read the
            // getters see the new values.
            editor.commit();

            if (updateModuleNames.size() > 0) {
                // Receivers find the changed module names under "updateModuleNames".
                Intent updateIntent = new Intent("com.beastbike.bluegogo.config.update");
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("updateModuleNames", updateModuleNames);
                updateIntent.putExtras(bundle);
                context.sendBroadcast(updateIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static LocationSource getLocationSource() {
        return locationSource;
    }

    /**
     * Supplies the coordinates that ConfigRequest adds to the request body.
     */
    public interface LocationSource {
        double getLatitude();
        double getLongitude();
    }
}
