package com.pridatro.scribe.experiments

/**
 * Arguments arrive as the new value first, then the old one.
 */
interface ValueChangedHandler<T> {
    /**
     * Called when variable value changes.
     *
     * @param newValue new value of the variable
     * @param oldValue previous value of the variable
     */
    fun onValueChanged(newValue: T, oldValue: T)
}
