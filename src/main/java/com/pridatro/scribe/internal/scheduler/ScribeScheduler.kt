/*
 * Declares a repeating task, one-off tasks, and pause and resume control.
 */
package com.pridatro.scribe.internal.scheduler

interface ScribeScheduler {

    fun startRunRegular(regularTask: () -> Unit)

    fun runAsync(task: () -> Unit)

    fun resume(hasBatchReadyToSend: Boolean = false)

    fun pause()
}
