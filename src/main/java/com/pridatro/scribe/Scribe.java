package com.pridatro.scribe;

import com.pridatro.scribe.experiments.ScribeExperiment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Main entry point to use Scribe.
 * <p>
 * You should initialize Scribe using {@link #initialize(String, boolean)} to start capturing logs
 * and sending them. Using {@link #setAuthToken(String)} you can set a custom authentication token
 * for the backend.
 * <p>
 * Once initialized, track events for analytics using the track function.
 */
public interface Scribe extends ScribeExperiment {

    /**
     * Declared again from ScribeExperiment so callers holding a Scribe can call it directly.
     */
    @Override
    void forceAllVariablesUpdate();

    /**
     * Initialize the Scribe object with the endpoint for the backend to send logs.
     *
     * @param clientType the client name, one of {@link ClientType}, that prefixes event names.
     * @param staging    use the staging endpoints when true. Otherwise use the production ones.
     */
    void initialize(String clientType, boolean staging);

    /**
     * If the location is going to be sent, set the ScribeLocationManager instance.
     *
     * @param scribeLocationManager the provider for retrieving user location.
     */
    void setScribeLocationManager(final ScribeLocationManager scribeLocationManager);

    /**
     * Set the auth token to be sent for the backend on every request.
     *
     * @param authToken the auth token to identify user.
     */
    void setAuthToken(String authToken);

    /**
     * Set the public user id to identify user in backend.
     *
     * @param publicUserId public id of the user.
     */
    void setPublicUserId(String publicUserId);


    /**
     * Track an event.
     *
     * @param event      to track.
     * @param attributes the attributes of the event.
     */
    void track(String event, ScribeAttributeBuilder attributes);

    /**
     * Log something.
     *
     * @param tag     the top level namespace for the log.
     * @param message the message to log.
     */
    void log(String tag, String message);

    /**
     * Log something.
     *
     * @param tag           the top level namespace for the log.
     * @param message       the message to log.
     * @param severityLevel the severity level of the message.
     */
    void log(String tag, String message, @LogLevel String severityLevel);

    /**
     * Internal API for Scribe to register logs to display in debug console. Use at your own risk.
     *
     * @param severity     the severity level of the message.
     * @param tag          the top level namespace for the log.
     * @param formatString the message to log.
     * @param error        the throwable to log in the message.
     */
    void registerDebugConsoleLog(int severity, String tag, String formatString, Throwable error);

    /**
     * Reset the library to prepare for a new client.
     */
    void reset();

    /**
     * Set the dev stage.
     *
     * @param devStage the dev stage.
     */
    void setDevStage(String devStage);

    /**
     * With SOURCE retention this annotation is checked only at compile time and is not kept in
     * class files, so at runtime severityLevel is a plain String and nothing here rejects other
     * values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface LogLevel {
        /**
         * These strings are what log(tag, message, severityLevel) receives; ScribeLogger passes
         * exactly one of them per method.
         */
        String DEBUG = "debug", INFO = "info",
                WARN = "warn", ERROR = "error",
                CRITICAL = "critical";
    }

    /**
     * Also source-only, so client types are plain strings and not an enum.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ClientType {
        String DAX = "dax", WHEELS = "wheels",
                PAX = "pax", FOODMEX = "foodmex";
    }
}
