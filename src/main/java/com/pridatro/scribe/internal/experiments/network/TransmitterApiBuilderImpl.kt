/*
 * Builds a new Retrofit TransmitterApi on each call. The base URL is the endpoint read from
 * SDKStorage at that moment, and the converter uses MyGsonBuilder.gson, so
 * TransmitterParametersAdapter shapes the request body.
 */
package com.pridatro.scribe.internal.experiments.network

import android.os.Build

import com.pridatro.scribe.internal.experiments.storage.MyGsonBuilder
import com.pridatro.scribe.internal.network.attachTlsSocketFactory
import com.pridatro.scribe.internal.storage.SDKStorage

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class TransmitterApiBuilderImpl(
    private val storage: SDKStorage
) : TransmitterApiBuilder {

    override fun api(): TransmitterApi {
        val builder = OkHttpClient.Builder()
        // attachTlsSocketFactory is applied only below Lollipop (API 21); newer devices keep
        // OkHttp's default sockets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.attachTlsSocketFactory()
        }
        return Retrofit.Builder()
            .client(builder.build())
            .baseUrl(storage.getTransmitterEndPoint())
            .addConverterFactory(GsonConverterFactory.create(MyGsonBuilder.gson))
            .build()
            .create(TransmitterApi::class.java)
    }

}
