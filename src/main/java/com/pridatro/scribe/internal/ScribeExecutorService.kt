/*
 * Declares one operation that hands a no-argument task off to be run.
 */
package com.pridatro.scribe.internal

internal interface ScribeExecutorService {
    fun execute(task: () -> Unit)
}
