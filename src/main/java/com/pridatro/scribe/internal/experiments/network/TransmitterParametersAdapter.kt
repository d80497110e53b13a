/*
 * Serializes TransmitterParameters as a one-element JSON array. Example: variables [a] with
 * attributes {x:"1", y:" "} produce [{"var":["a"],"x":"1"}], because blank attributes are skipped.
 */
package com.pridatro.scribe.internal.experiments.network

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class TransmitterParametersAdapter : TypeAdapter<TransmitterParameters>() {

    override fun write(out: JsonWriter, value: TransmitterParameters) {
        out.apply {
            beginArray()
            beginObject()

            name("var")

            beginArray()
            value.variables.forEach {
                // this. is required because a bare value names the TransmitterParameters
                // parameter, not JsonWriter.value.
                this.value(it)
            }
            endArray()

            value.attributes.forEach { (key, value) ->
                if (!value.isNullOrBlank()) {
                    name(key).value(value)
                }
            }

            endObject()
            endArray()
        }
    }

    override fun read(`in`: JsonReader?): TransmitterParameters? {
        return null
    }
}
