/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread owned by
 * each instance.
 */
package com.pridatro.scribe.internal

import java.util.concurrent.Executors

internal class ScribeExecutorServiceImpl : ScribeExecutorService {
    private val executor = Executors.newSingleThreadExecutor()
    override fun execute(task: () -> Unit) {
        executor.execute { task() }
    }
}
