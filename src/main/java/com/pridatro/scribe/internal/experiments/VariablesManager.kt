/*
 * Contract for defining typed remote variables and keeping them current from stored and backend
 * values, with handlers for readiness and forced updates. initialize starts storage loading and
 * periodic backend fetches in the shown implementation.
 */
package com.pridatro.scribe.internal.experiments

import com.pridatro.scribe.experiments.ForceAllVariableUpdateHandler
import com.pridatro.scribe.experiments.ScribeVariable
import com.pridatro.scribe.experiments.VariablesReadyHandler

interface VariablesManager {
    fun initialize()
    fun <T : Any> defineVariable(name: String, defaultValue: T): ScribeVariable<T>
    fun forceAllVariablesUpdate()
    fun addAllVariablesReadyHandlers(handler: VariablesReadyHandler)
    fun removeForceVariableUpdateHandler(handler: ForceAllVariableUpdateHandler)
    fun addForceVariableUpdateHandler(handler: ForceAllVariableUpdateHandler)
    fun resetVariablesToDefault()
}
