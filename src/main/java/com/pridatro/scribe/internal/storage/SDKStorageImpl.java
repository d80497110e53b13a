/*
 * Holds the SDK's runtime settings for the other components. The auth token, public user id and
 * QoS config are loaded from shared preferences through AndroidHelper at construction and written
 * back on every set. All other settings live only in memory for this instance. Each instance gets
 * a fresh random session id, and the endpoints and dev stage stay null until set.
 */
package com.pridatro.scribe.internal.storage;

import com.pridatro.scribe.internal.helper.AndroidHelper;

import java.util.UUID;

public class SDKStorageImpl implements SDKStorage {

    private final static String SDK_NAME = "Scribe/1.0";
    private final static String SDK_PLATFORM = "Android";
    /**
     * Short preference keys for the three persisted values.
     */
    private final static String AUTH_TOKEN = "at";
    private final static String PUBLIC_ID = "pi";
    private final static String CONFIG = "cf";

    private final AndroidHelper androidHelper;
    /**
     * A new random UUID for each instance, fixed for that instance's lifetime.
     */
    private final String appSessionId;
    private String authToken;
    private String clientName;
    private String eventEndPoint;
    private String publicUserId;
    private String devStage;
    private String transmitterEndPoint;
    private Boolean dataConversionCrashEnabled;
    private String config;

    public SDKStorageImpl(AndroidHelper androidHelper, Boolean dataConversionCrashEnabled)
    {
        this.androidHelper = androidHelper;
        this.dataConversionCrashEnabled = dataConversionCrashEnabled;
        // Placeholder until setClientName runs, so an early user agent reads
        // "Scribe/1.0/NOT-SET/Android".
        clientName = "NOT-SET";
        appSessionId = UUID.randomUUID().toString();
        // Each persisted value is null when nothing was saved before.
        authToken = this.androidHelper.getStringFromSharedPreference(AUTH_TOKEN);
        publicUserId = this.androidHelper.getStringFromSharedPreference(PUBLIC_ID);
        config = this.androidHelper.getStringFromSharedPreference(CONFIG);
    }

    @Override
    public String getAppSessionID()
    {
        return appSessionId;
    }

    @Override
    public String getUserAgent()
    {
        // For the client name "shop" this yields "Scribe/1.0/shop/Android".
        return SDK_NAME + "/" + clientName + "/" + SDK_PLATFORM;
    }

    @Override
    public String getAuthToken()
    {
        return authToken;
    }

    @Override
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
        // A null token is passed on as well, and SharedPreferences treats putString with null as
        // removing the key.
        androidHelper.saveInSharedPreference(AUTH_TOKEN, this.authToken);
    }

    @Override
    public void setEventEndPoint(String endPoint)
    {
        this.eventEndPoint = endPoint;
    }

    @Override
    public String getEventEndPoint()
    {
        return eventEndPoint;
    }

    @Override
    public void setPublicUserId(String userId)
    {
        this.publicUserId = userId;
        androidHelper.saveInSharedPreference(PUBLIC_ID, this.publicUserId);
    }

    @Override
    public String getPublicUserId()
    {
        return publicUserId;
    }

    @Override
    public void setClientName(String clientName)
    {
        // Kept in memory only, so the name returns to "NOT-SET" with each new instance.
        this.clientName = clientName;
    }

    @Override
    public String getClientName()
    {
        return clientName;
    }

    @Override
    public String getConfig()
    {
        return config;
    }

    @Override
    public void setConfig(String config)
    {
        this.config = config;
        androidHelper.saveInSharedPreference(CONFIG, this.config);
    }

    @Override
    public String getDevStage()
    {
        return devStage;
    }

    @Override
    public void setDevStage(String devStage) {
        this.devStage = devStage;
    }

    @Override
    public String getTransmitterEndPoint() {
        return transmitterEndPoint;
    }

    @Override
    public void setTransmitterEndPoint(String endPoint) {
        this.transmitterEndPoint = endPoint;
    }

    @Override
    public boolean getDataConversionCrashEnabled() {
        // Unboxes the stored Boolean, so a null passed to the constructor throws here.
        return dataConversionCrashEnabled;
    }

    @Override
    public void setDataConversionCrashEnabled(boolean value) {
        this.dataConversionCrashEnabled = value;
    }
}
