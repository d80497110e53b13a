/*
 * Supplies VariableStorage instances without exposing the implementation.
 */
package com.pridatro.scribe.internal.experiments.storage

interface VariableStorageFactory {

    fun createStorage(): VariableStorage

}
