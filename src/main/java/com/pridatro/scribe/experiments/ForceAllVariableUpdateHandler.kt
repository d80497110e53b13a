package com.pridatro.scribe.experiments

/**
 * Told when a forced update of all variables has brought new values.
 */
interface ForceAllVariableUpdateHandler {
    fun onFinish()
}
