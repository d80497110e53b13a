package com.pridatro.scribe.experiments

/**
 * Name and value are nullable here. ScribeVariableImpl narrows both to non-null, and value starts
 * at the default.
 */
interface ScribeVariable<T> {
    /**
     * name Unique variable name.
     */
    val name: String?

    /**
     * The current variable value
     */
    val value: T?

    /**
     * Add callback to be triggered when variable value changes.
     *
     * @param handler the callback
     */
    fun addValueChangedHandler(handler: ValueChangedHandler<T>)

    /**
     * Remove callback, that was added by [addValueChangedHandler].
     */
    fun removeValueChangedHandler(handler: ValueChangedHandler<T>)

    /**
     * Request an update of the variable value.
     */
    fun forceUpdate()
}
