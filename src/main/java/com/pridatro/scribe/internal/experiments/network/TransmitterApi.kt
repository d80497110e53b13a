/*
 * Retrofit POST that sends TransmitterParameters as the body, with the token in the X-MTS-SSID
 * header, and returns a list of variable maps.
 */
package com.pridatro.scribe.internal.experiments.network

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface TransmitterApi {

    @POST("/x-transmitter/v1/scribesdk-android/variables/")
    fun getVariables(
        @Header("X-MTS-SSID") authToken: String,
        @Body params: TransmitterParameters
    ): Call<List<Map<String, Any>>>

}
