package com.pridatro.scribe.internal.encoder

import com.pridatro.scribe.internal.events.Event
import java.io.IOException

/**
 * An interface that defines methods for encoding events into binary format.
 */
internal interface BinaryEncoder {
    
    /**
     * Encodes a list of events into a byte array in binary format.
     *
     * @param authToken The auth token that salts the signature of the encoded events.
     * @param events The list of events to be encoded.
     * @return A byte array representing the encoded events.
     */
    @Throws(IOException::class)
    fun encode(authToken: String?, events: List<Event>): ByteArray

}
