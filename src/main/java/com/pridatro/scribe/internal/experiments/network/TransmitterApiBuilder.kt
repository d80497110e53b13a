/*
 * Abstracts creation of TransmitterApi, which NetworkManagerImpl obtains lazily.
 */
package com.pridatro.scribe.internal.experiments.network

interface TransmitterApiBuilder {

    fun api(): TransmitterApi

}
