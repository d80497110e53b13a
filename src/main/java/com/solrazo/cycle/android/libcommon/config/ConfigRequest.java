/*
 * Builds the settings request that ConfigManager.refresh sends. Its body reports the device
 * position and the stored version of each module, and its response type matches the map of module
 * name to version and data that storeConfigs reads.
 */
package com.solrazo.cycle.android.libcommon.config;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.reflect.TypeToken;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

public class ConfigRequest extends RequestParams {

    public ConfigRequest() {
        flags = 0;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl + "/MKcore/configs/generalConfig";
    }

    /**
     * Sends the location when it is known, plus the stored version of each module.
     */
    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> body = new HashMap<String, Object>();

        // Coordinates are sent only when a source exists and neither value is exactly 0.
        if (ConfigManager.getLocationSource() != null &&
                ConfigManager.getLocationSource().getLatitude() != 0
                && ConfigManager.getLocationSource().getLongitude() != 0) {
            body.put("longitude", ConfigManager.getLocationSource().getLongitude());
            body.put("latitude", ConfigManager.getLocationSource().getLatitude());
        }

        // Throws IllegalStateException if ConfigManager has not been initialized.
        ConfigManager configManager = ConfigManager.getInstance();
        for (String moduleName : ConfigManager.moduleNames) {
            body.put(moduleName, configManager.getVersion(moduleName));
        }
        return body;
    }

    @Override
    public Type getResponseType() {
        return new TypeToken<Map<String, Map<String, ?>>>() {
        }
                .getType();
    }
}
