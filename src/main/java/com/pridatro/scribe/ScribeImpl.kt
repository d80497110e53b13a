/*
 * Implements the public Scribe entry point by handing each call to one of three collaborators:
 * SDKStorage holds endpoints, client name, auth token, user id and dev stage, ScribeProcessor
 * handles track and log events, and VariablesManager owns experiment variables. initialize must
 * run first, because track and log, and the debug console path through log, return early with a
 * warning while isInitialized is false. The variable methods and the storage setters have no such
 * check here. reset clears user identity and variable values but leaves the endpoints and the
 * initialized flag as they are.
 */
package com.pridatro.scribe

import android.util.Log
import com.pridatro.scribe.experiments.ForceAllVariableUpdateHandler
import com.pridatro.scribe.experiments.ScribeVariable
import com.pridatro.scribe.experiments.VariablesReadyHandler
import com.pridatro.scribe.internal.EventNameConstant
import com.pridatro.scribe.internal.experiments.VariablesManager
import com.pridatro.scribe.internal.helper.AndroidHelper
import com.pridatro.scribe.internal.processor.ScribeProcessor
import com.pridatro.scribe.internal.storage.SDKStorage

internal class ScribeImpl(
    private val androidHelper: AndroidHelper,
    private val sdkStorage: SDKStorage,
    private val scribeProcessor: ScribeProcessor,
    private val variablesManager: VariablesManager
) : Scribe {

    /**
     * Set by the first initialize call and never cleared here, not even by reset; it gates track
     * and every log path.
     */
    var isInitialized = false

    companion object {
        /**
         * The endpoints that initialize() chooses from: settings, so that a run or a test points them
         * at this machine.
         */
        @JvmField var stgEventEndPoint = "https://gateway.stg.example/v2/track"
        @JvmField var stgTransmitterEndPoint = "https://portal.stg.example/x-transmitter/v1/scribesdk-android/"
        @JvmField var prdEventEndPoint = "https://gateway.prd.example/v2/track"
        @JvmField var prdTransmitterEndPoint = "https://portal.stg.example/x-transmitter/v1/scribesdk-android/"
    }

    /**
     * Endpoints and client name are written on every call, so a repeat call can switch between
     * staging and production, while the setup below runs only when isInitialized is still false.
     */
    override fun initialize(clientType: String, staging: Boolean) {
        if (staging) {
            sdkStorage.setEventEndPoint(stgEventEndPoint)
            sdkStorage.setTransmitterEndPoint(stgTransmitterEndPoint)
        } else {
            sdkStorage.setEventEndPoint(prdEventEndPoint)
            sdkStorage.setTransmitterEndPoint(prdTransmitterEndPoint)
        }
        sdkStorage.setClientName(clientType)
        Log.i(
                "Scribe",
                "Scribe initialized with ${if (staging) "stg" else "prd"}. sid:${sdkStorage.getAppSessionID()}"
        )
        if (isInitialized) {
            return
        }
        // The flag must be set before recordAppStartEvent, because track drops events while it is
        // false; moving it lower would lose the app start event.
        isInitialized = true
        scribeProcessor.initialize()
        variablesManager.initialize()
        // The app start event is recorded only on the first initialization.
        recordAppStartEvent()
    }

    /**
     * Record the app start event.
     */
    private fun recordAppStartEvent() {
        track(EventNameConstant.APP_START, null)
    }

    override fun setAuthToken(authToken: String?) {
        sdkStorage.setAuthToken(authToken)
    }

    override fun setPublicUserId(publicUserId: String?) {
        sdkStorage.setPublicUserId(publicUserId)
    }

    override fun setScribeLocationManager(locationManager: ScribeLocationManager) {
        androidHelper.setLocationManager(locationManager)
    }

    override fun log(tag: String, logMessage: String) {
        // Delegates to the three-argument log at INFO level and inherits that overload's
        // initialization check.
        log(tag, logMessage, Scribe.LogLevel.INFO)
    }

    override fun track(eventName: String, builder: ScribeAttributeBuilder?) {

        if (!isInitialized) {
            Log.w("Scribe", "Do nothing. Call Scribe.initialize first!")
            return
        }
        scribeProcessor.processTrackEvent(
                eventName,
                builder)
    }

    override fun log(
            tag: String,
            logMessage: String,
            logLevel: String
    ) {
        if (!isInitialized) {
            Log.w("Scribe", "Do nothing. Call Scribe.initialize first!")
            return
        }
        scribeProcessor.processLogEvent(
                tag,
                logMessage,
                logLevel
        )
    }

    override fun registerDebugConsoleLog(
            level: Int,
            tag: String?,
            message: String?,
            throwable: Throwable?
    ) {
        // Null, empty or whitespace-only messages stop here, before the processor is consulted.
        if (message.isNullOrBlank()) {
            Log.w("Scribe", "Do nothing. Message cannot be empty/null!")
            return
        }
        // Only the message is forwarded, under the fixed tag debug.console.log at DEBUG level;
        // level, tag and throwable are not passed on. Because it goes through log, nothing is
        // recorded before initialize.
        if (scribeProcessor.isDebugConsoleLogRecordingEnable()) {
            log("debug.console.log", message, Scribe.LogLevel.DEBUG)
        }
    }

    override fun setDevStage(value: String) {
        sdkStorage.setDevStage(value)
    }

    /**
     * These overloads delegate straight to VariablesManager and have no initialization check of
     * their own.
     */
    override fun defineVariable(name: String, defaultValue: Boolean): ScribeVariable<Boolean> {
        return variablesManager.defineVariable(name, defaultValue)
    }

    override fun defineVariable(name: String, defaultValue: String): ScribeVariable<String> {
        return variablesManager.defineVariable(name, defaultValue)
    }

    override fun defineVariable(name: String, defaultValue: Long): ScribeVariable<Long> {
        return variablesManager.defineVariable(name, defaultValue)
    }

    override fun defineVariable(name: String, defaultValue: Double): ScribeVariable<Double> {
        return variablesManager.defineVariable(name, defaultValue)
    }

    override fun forceAllVariablesUpdate() {
        variablesManager.forceAllVariablesUpdate()
    }

    override fun addForceVariableUpdateHandler(handler: ForceAllVariableUpdateHandler) {
        variablesManager.addForceVariableUpdateHandler(handler)
    }

    override fun removeForceVariableUpdateHandler(handler: ForceAllVariableUpdateHandler) {
        variablesManager.removeForceVariableUpdateHandler(handler)
    }

    override fun addAllVariablesReadyHandler(handler: VariablesReadyHandler) {
        variablesManager.addAllVariablesReadyHandlers(handler)
    }

    /**
     * Clears the stored auth token and public user id, then asks VariablesManager to restore
     * variable defaults; endpoints, client name, dev stage and isInitialized stay unchanged.
     */
    override fun reset() {
        sdkStorage.setAuthToken(null)
        sdkStorage.setPublicUserId(null)
        variablesManager.resetVariablesToDefault()
    }
}
