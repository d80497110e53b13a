package com.pridatro.scribe.experiments

/**
 * Told once the variables have their values.
 */
interface VariablesReadyHandler {
    fun onReady()
}
