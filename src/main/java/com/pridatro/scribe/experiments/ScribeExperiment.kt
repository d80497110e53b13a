package com.pridatro.scribe.experiments

/**
 * Experiment variables keyed by name, each with a typed default. The define methods return
 * nullable results, so callers must handle a missing variable. forceAllVariablesUpdate() returns
 * nothing; its outcome reaches handlers added with addForceVariableUpdateHandler. Handlers added
 * with addAllVariablesReadyHandler are triggered once every variable has a value.
 */
interface ScribeExperiment  {
    /**
     * Define a new Boolean variable.
     *
     * @param name Unique variable name
     * @param defaultValue default value of the variable
     * @return ScribeVariable interface for the variable
     */
    fun defineVariable(name: String, defaultValue: Boolean): ScribeVariable<Boolean>?

    /**
     * Define a new String variable.
     *
     * @param name Unique variable name
     * @param defaultValue default value of the variable
     * @return ScribeVariable interface for the variable
     */
    fun defineVariable(name: String, defaultValue: String): ScribeVariable<String>?

    /**
     * Define a new Long variable.
     *
     * @param name Unique variable name
     * @param defaultValue default value of the variable
     * @return ScribeVariable interface for the variable
     */
    fun defineVariable(name: String, defaultValue: Long): ScribeVariable<Long>?

    /**
     * Define a new Double variable.
     *
     * @param name Unique variable name
     * @param defaultValue default value of the variable
     * @return ScribeVariable interface for the variable
     */
    fun defineVariable(name: String, defaultValue: Double): ScribeVariable<Double>?

    /**
     * Force an update of all variables.
     */
    fun forceAllVariablesUpdate()

    /**
     * Add a global call-back for all variables forceUpdate result
     *
     * @param handler the callback for the forceUpdate result.
     */
    fun addForceVariableUpdateHandler(handler: ForceAllVariableUpdateHandler)

    /**
     * Remove a global call-back for all variables forceUpdate result
     *
     * @param handler the callback to remove.
     */
    fun removeForceVariableUpdateHandler(handler: ForceAllVariableUpdateHandler)

    /**
     * Add a global call-back for when all variables have values.
     *
     * @param handler the callback to be triggered when all the variables have values.
     */
    fun addAllVariablesReadyHandler(handler: VariablesReadyHandler)
}
