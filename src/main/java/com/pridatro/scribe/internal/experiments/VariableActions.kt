/*
 * Lets a defined variable ask for one backend refresh by name.
 */
package com.pridatro.scribe.internal.experiments

interface VariableActions {
    fun forceVariableUpdate(name: String)
}
