/*
 * Creates a VariablesStorageImpl backed by fileName inside the app's internal files directory.
 * Each call returns a new instance whose cache starts empty.
 */
package com.pridatro.scribe.internal.experiments.storage

import android.content.Context

import java.io.File

class VariableStorageFactoryImpl(
    private val context: Context,
    private val fileName: String
) : VariableStorageFactory {

    override fun createStorage(): VariableStorage {
        return VariablesStorageImpl(File(context.filesDir, fileName))
    }
}
