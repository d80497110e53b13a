/*
 * Builds the HTTP stack one layer on another: the logging interceptor goes into the OkHttp client,
 * and the client and Gson go into Retrofit.
 */
package com.pridatro.partner.sdk.di.modules

import com.google.gson.Gson
import com.pridatro.partner.sdk.GrabIdPartner
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkModule {
    /**
     * A new HttpLoggingInterceptor logs at level NONE until a level is set.
     */
    @Provides @Singleton
    fun provideLoggingInterceptor(): HttpLoggingInterceptor = HttpLoggingInterceptor()

    @Provides @Singleton
    fun provideOkHttpClient(httpLoggingInterceptor: HttpLoggingInterceptor): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor).build()

    @Provides @Singleton
    fun provideGson(): Gson = Gson()

    /**
     * serviceUrl is read once, when inject first builds Retrofit during initialize, so later
     * changes do not reach it; Retrofit rejects a base URL not ending in '/'.
     */
    @Provides @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit = Retrofit.Builder()
        .baseUrl(GrabIdPartner.serviceUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
}
