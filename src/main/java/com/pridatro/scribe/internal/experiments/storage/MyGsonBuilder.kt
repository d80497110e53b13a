/*
 * Holds one lazily created Gson, shared by the Retrofit converter, with
 * TransmitterParametersAdapter registered. nullSafe makes a null TransmitterParameters serialize
 * as JSON null without reaching write.
 */
package com.pridatro.scribe.internal.experiments.storage

import com.google.gson.GsonBuilder
import com.pridatro.scribe.internal.experiments.network.TransmitterParameters
import com.pridatro.scribe.internal.experiments.network.TransmitterParametersAdapter

object MyGsonBuilder {

    val gson by lazy {
        GsonBuilder()
            .registerTypeAdapter(
                TransmitterParameters::class.java,
                TransmitterParametersAdapter().nullSafe()
            )
            .create()
    }

}
