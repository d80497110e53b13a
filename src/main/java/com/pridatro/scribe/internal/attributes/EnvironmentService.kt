/*
 * Supplies the string key-value attribute maps attached to events and to variable requests.
 */
package com.pridatro.scribe.internal.attributes

internal interface EnvironmentService {
    fun getEventAttributes(): Map<String, String>
    fun getVariableAttributes(): Map<String, String>
}
