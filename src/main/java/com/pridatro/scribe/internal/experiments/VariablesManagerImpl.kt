/*
 * Keeps one typed variable object per name and syncs it with a local storage cache and a backend.
 * initialize loads stored values off-thread, applies them to defined variables and releases the
 * ready handlers once; it also schedules regular fetches that refresh only storage. Forced
 * updates, for all names or one, wait for a location, fetch on the scheduler, write storage and
 * then push values into the live objects. Every value goes through assignValue, where null resets
 * to default and a failed conversion throws or logs depending on an SDK setting.
 */
package com.pridatro.scribe.internal.experiments

import com.pridatro.scribe.ScribeLocationManager
import com.pridatro.scribe.experiments.ForceAllVariableUpdateHandler
import com.pridatro.scribe.experiments.ScribeVariable
import com.pridatro.scribe.experiments.ScribeVariableBoolean
import com.pridatro.scribe.experiments.ScribeVariableDouble
import com.pridatro.scribe.experiments.ScribeVariableImpl
import com.pridatro.scribe.experiments.ScribeVariableLong
import com.pridatro.scribe.experiments.ScribeVariableString
import com.pridatro.scribe.experiments.VariablesReadyHandler
import com.pridatro.scribe.internal.LogUtil
import com.pridatro.scribe.internal.attributes.EnvironmentService
import com.pridatro.scribe.internal.experiments.network.NetworkManager
import com.pridatro.scribe.internal.experiments.network.TransmitterParameters
import com.pridatro.scribe.internal.experiments.storage.VariableStorage
import com.pridatro.scribe.internal.experiments.storage.VariableStorageFactory
import com.pridatro.scribe.internal.persistence.Converter
import com.pridatro.scribe.internal.scheduler.ScribeScheduler
import com.pridatro.scribe.internal.storage.SDKStorage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class VariablesManagerImpl constructor(
    private val networkManager: NetworkManager,
    private val scheduler: ScribeScheduler,
    private val environmentService: EnvironmentService,
    private val locationManager: ScribeLocationManager,
    private val variableStorageFactory: VariableStorageFactory,
    private val sdkStorage: SDKStorage
) : VariableActions, VariablesManager {

    /**
     * One object per name, stored with an unchecked cast to the Any form; defineVariable hands the
     * same instance back on later calls.
     */
    private val variables = ConcurrentHashMap<String, ScribeVariableImpl<Any>>()
    /**
     * Copy-on-write lists let handlers be added or removed while a scheduler thread iterates a
     * snapshot.
     */
    private val forceAllVariableUpdateHandlers = CopyOnWriteArrayList<ForceAllVariableUpdateHandler>()
    /**
     * Read and written only under the allVariablesReadyHandlers lock; flips to true once and is
     * never reset.
     */
    private var isInitialized = false
    private val allVariablesReadyHandlers = CopyOnWriteArrayList<VariablesReadyHandler>()
    /**
     * Created on first use, which may be the async storage load or any other call.
     */
    private val variableStorage: VariableStorage by lazy {
        variableStorageFactory.createStorage()
    }

    override fun initialize() {
        asyncUpdateVariablesFromStorage()
        scheduler.startRunRegular { retrieveBackendDataAndUpdateVariables(false) }
    }

    private fun updateAllVariablesObjectsFromCache() {
        // Only names already defined get a cached value; a variable defined after this load keeps
        // its default unless a later update assigns it.
        variableStorage.rawVariableCache.forEach { (k, v) -> variables[k]?.let {
            assignValue(it, v)
        } }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> defineVariable(name: String, defaultValue: T): ScribeVariable<T> {
        // Blank covers both "" and whitespace such as "  ".
        if (name.isBlank()) {
            throw ScribeException("Scribe variable name cannot be empty!")
        }

        // A repeat definition ignores the new default and returns the stored object, cast to the
        // kind chosen by the new default's type.
        if (variables.containsKey(name)) {
            return when (defaultValue) {
                is Boolean -> variables[name] as ScribeVariableBoolean
                is Long -> variables[name] as ScribeVariableLong
                is Double -> variables[name] as ScribeVariableDouble
                is String -> variables[name] as ScribeVariableString
                else -> throw ScribeException("This variable $name was defined previously. Current type is different - ${defaultValue.javaClass}!")
            } as ScribeVariable<T>
        }

        // Only Boolean, Long, Double and String are accepted, so defineVariable("n", 5) throws
        // because 5 is an Int; 5L is needed.
        val result: ScribeVariableImpl<Any> = when (defaultValue) {
            is Boolean -> ScribeVariableBoolean(name, defaultValue)
            is Long -> ScribeVariableLong(name, defaultValue)
            is Double -> ScribeVariableDouble(name, defaultValue)
            is String -> ScribeVariableString(name, defaultValue)
            else -> throw ScribeException("Unsupported variable type - ${defaultValue.javaClass}!")
        } as ScribeVariableImpl<Any>

        variables[name] = result
        // Lets the variable call forceVariableUpdate back on this manager.
        result.action = this
        return result as ScribeVariable<T>
    }

    private fun asyncUpdateVariablesFromStorage() {
        scheduler.runAsync {
            variableStorage.loadVariables()
            updateAllVariablesObjectsFromCache()
            // Setting the flag and draining the list under the same lock as
            // addAllVariablesReadyHandlers means a concurrently added handler is either queued
            // here or sees the flag true, so none is missed and each runs once.
            synchronized(allVariablesReadyHandlers) {
                isInitialized = true
                allVariablesReadyHandlers.forEach { it.onReady() }
                allVariablesReadyHandlers.clear()
            }
        }
    }

    override fun forceAllVariablesUpdate() {
        LogUtil.i("forceAllVariablesUpdate")
        // Passing true makes the fetched values reach the live objects and notifies the
        // force-update handlers.
        retrieveBackendDataAndUpdateVariables(true)
    }

    // When updateVariables is false only the storage is refreshed; live variable objects keep their values.
    private fun retrieveBackendDataAndUpdateVariables(updateVariables: Boolean) {
        locationManager.onLocationFound {
            scheduler.runAsync {
                // Snapshot of names defined when the task runs; names defined later are not
                // requested.
                val keys = variables.keys.toList()
                val attributes = environmentService.getVariableAttributes()
                val parameters = TransmitterParameters(keys, attributes)
                val response = networkManager.requestVariables(parameters)
                LogUtil.d("Transmitter returned: $response")

                // An empty response leaves storage and objects untouched and no force-update
                // handler is called.
                if (response.isEmpty()) return@runAsync

                variableStorage.updateAllVariables(response)

                if (updateVariables) {
                    // Uses the whole cache, not just the response, so a defined name missing from
                    // the cache gets null and is reset to its default.
                    updateAllVariableObjects(variableStorage.rawVariableCache)
                    // Runs on the scheduler thread, after every object has been assigned.
                    forceAllVariableUpdateHandlers.forEach { it.onFinish() }
                }
            }
        }
    }

    private fun updateAllVariableObjects(data: Map<String, Any?>) {
        variables.forEach { (k, v) ->
            assignValue(v, data[k])
        }
    }

    override fun forceVariableUpdate(name: String) {
        locationManager.onLocationFound {
            scheduler.runAsync {
                LogUtil.d("Start requesting one variable: $name")
                val parameters = TransmitterParameters(listOf(name), environmentService.getVariableAttributes())
                val response = networkManager.requestVariables(parameters)
                LogUtil.d("Transmitter returned: $response")

                if (response.isEmpty()) return@runAsync

                variableStorage.updateOnlySomeVariables(response)
                // Only names both in the response and defined locally change; a null value in the
                // response resets that variable.
                updateVariableObjectInResponseOnly(response)
            }
        }
    }

    private fun updateVariableObjectInResponseOnly(data: Map<String, Any?>) {
        data.forEach { (k, v) ->
            variables[k]?.let {
                assignValue(it, v)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun assignValue(variable: ScribeVariableImpl<*>, value: Any?) {
        // Null means "reset to default", not a conversion error.
        if (value == null) {
            variable.resetToDefault()
            return
        }

        try {
            // Only Long goes through Converter; the others use plain casts, so an Int 3 sent for a
            // Double variable fails the cast and reaches handleError.
            when (variable) {
                is ScribeVariableBoolean -> variable.value = value as Boolean
                is ScribeVariableLong -> variable.value = Converter.toLong(value)
                is ScribeVariableDouble -> variable.value = value as Double
                is ScribeVariableString -> variable.value = value as String
            }
        } catch (exception: Exception) {
            // The assignment never happened, so the variable keeps its previous value.
            handleError("The wrong conversion for scribe variable '${variable.name}' with error: ${exception.message}! Backend value is '$value'.")
        }
    }

    private fun handleError(message: String) {
        // Checked on every error; when enabled, the exception leaves the calling loop on the
        // scheduler thread, so later variables in that pass are not assigned.
        if (sdkStorage.getDataConversionCrashEnabled())
            throw ScribeException(message)
        else
            LogUtil.e(message)
    }

    override fun addForceVariableUpdateHandler(handler: ForceAllVariableUpdateHandler) {
        forceAllVariableUpdateHandlers.add(handler)
    }

    override fun removeForceVariableUpdateHandler(handler: ForceAllVariableUpdateHandler) {
        forceAllVariableUpdateHandlers.remove(handler)
    }

    override fun addAllVariablesReadyHandlers(handler: VariablesReadyHandler) {
        // Once the variables are loaded from storage, the handler runs at once on the calling thread.
        synchronized(allVariablesReadyHandlers) {
            if (isInitialized) {
                handler.onReady()
            } else {
                // Queued handlers run later on the thread that finished the storage load.
                allVariablesReadyHandlers.add(handler)
            }
        }
    }

    override fun resetVariablesToDefault() {
        // Storage is cleared before the live objects are reset, both off the calling thread.
        scheduler.runAsync {
            variableStorage.cleanAllVariables()
            variables.forEach { it.value.resetToDefault() }
        }
    }
}
