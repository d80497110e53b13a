package com.pridatro.scribe.internal.experiments.storage

/**
 * all functions NOT synchronized!!! MUST be called from one thread only!!!
 */
interface VariableStorage {

    val rawVariableCache: Map<String, Any?>

    fun cleanAllVariables()

    fun updateAllVariables(freshMap: Map<String, Any?>)

    fun loadVariables()

    /**
     * Merges entries into the existing ones. updateAllVariables replaces everything instead.
     */
    fun updateOnlySomeVariables(response: Map<String, Any?>)

}
