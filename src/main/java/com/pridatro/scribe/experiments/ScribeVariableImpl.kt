/*
 * Holds one experiment variable's current value, which starts at its default, and notifies
 * registered handlers when an assignment changes it by equality. The value can be set only from
 * within the module. forceUpdate passes the request to the attached VariableActions and does
 * nothing until one is attached.
 */
package com.pridatro.scribe.experiments

import com.pridatro.scribe.internal.experiments.VariableActions
import java.util.concurrent.CopyOnWriteArrayList

sealed class ScribeVariableImpl<T : Any>(
        override val name: String,
        private var defaultValue: T) : ScribeVariable<T> {

    /**
     * A copy-on-write list lets handlers add or remove themselves during notification.
     */
    private val valueChangedHandlers = CopyOnWriteArrayList<ValueChangedHandler<T>>()

    override var value: T = defaultValue
        internal set(newValue) {
            val oldValue = field
            field = newValue
            if (oldValue != newValue) {
                for (handler in valueChangedHandlers) {
                    handler.onValueChanged(newValue, oldValue)
                }
            }
        }

    fun resetToDefault() {
        value = defaultValue
    }

    internal var action: VariableActions? = null

    override fun forceUpdate() {
        action?.forceVariableUpdate(name)
    }

    override fun addValueChangedHandler(handler: ValueChangedHandler<T>) {
        valueChangedHandlers.add(handler)
    }

    override fun removeValueChangedHandler(handler: ValueChangedHandler<T>) {
        valueChangedHandlers.removeAll { it == handler }
    }
}
