/*
 * Obtains a GrabSdkApi from the stored APIModule, passing it the Retrofit instance fetched from
 * its provider on each call. Retrofit is fetched first, so failures there surface before the
 * module runs. A null result from the module throws a NullPointerException instead of reaching
 * callers.
 */
package com.pridatro.partner.sdk.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.pridatro.partner.sdk.api.GrabSdkApi;

import retrofit2.Retrofit;

import javax.inject.Provider;

public final class APIModule_ProvideGrabSdkApiFactory implements Factory<GrabSdkApi> {
  private final APIModule module;
  private final Provider<Retrofit> retrofitProvider;

  public APIModule_ProvideGrabSdkApiFactory(APIModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public GrabSdkApi get() {
    return Preconditions.checkNotNull(module.provideGrabSdkApi(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GrabSdkApi> create(APIModule module, Provider<Retrofit> retrofitProvider) {
    return new APIModule_ProvideGrabSdkApiFactory(module, retrofitProvider);
  }
}
