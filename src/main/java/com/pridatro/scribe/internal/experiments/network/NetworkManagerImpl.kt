/*
 * Fetches experiment variables for the given parameters using the stored auth token, and merges
 * every returned map into one result. Without a token, on an unsuccessful response, or on an
 * IOException, it returns an empty map.
 */
package com.pridatro.scribe.internal.experiments.network

import com.pridatro.scribe.internal.LogUtil
import com.pridatro.scribe.internal.storage.SDKStorage

import java.io.IOException

internal class NetworkManagerImpl(
    private val builder: TransmitterApiBuilder,
    private val sdkStorage: SDKStorage
) : NetworkManager {

    /**
     * Built on first use, so the Retrofit client is created only after a token has been found.
     */
    private val api by lazy {
        builder.api()
    }

    override fun requestVariables(params: TransmitterParameters): Map<String, Any> {
        val variables = HashMap<String, Any>()

        if (sdkStorage.getAuthToken().isNullOrBlank()) {
            return variables
        }

        try {
            api.getVariables(sdkStorage.getAuthToken()!!, params)
                .execute()
                .run {
                    if (isSuccessful) {
                        // The body is a list of maps, and later maps overwrite earlier keys:
                        // [{a:1},{a:2}] gives a=2.
                        body()?.forEach {
                            variables.putAll(it)
                        }
                    }
                }
        } catch (e: IOException) {
            LogUtil.e("Transmitter return error", e)
        }

        return variables
    }

}
