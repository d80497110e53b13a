/*
 * Builds the API layer: the Retrofit from NetworkModule makes a GrabSdkApi proxy, which is wrapped
 * in GrabAuthRepositoryImpl, and @Singleton keeps one of each per built component.
 */
package com.pridatro.partner.sdk.di.modules

import com.pridatro.partner.sdk.api.GrabAuthRepository
import com.pridatro.partner.sdk.api.GrabAuthRepositoryImpl
import com.pridatro.partner.sdk.api.GrabSdkApi
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
class APIModule {
    @Provides @Singleton
    fun provideGrabSdkApi(retrofit: Retrofit): GrabSdkApi = retrofit.create(GrabSdkApi::class.java)

    @Provides @Singleton
    fun provideGrabAuthRepository(grabSdkApi: GrabSdkApi): GrabAuthRepository = GrabAuthRepositoryImpl(grabSdkApi)
}
