package com.pridatro.partner.sdk.di.modules;

import a.a.b_2;
import a.a.c_2;

import com.google.a.f;

import e.s;

import javax.a.a_2;

import okhttp3.x;

public final class NetworkModule_ProvideRetrofitFactory implements b_2<s> {
  private final NetworkModule module;
  private final a_2<x> okHttpClientProvider;
  private final a_2<f> gsonProvider;

  public NetworkModule_ProvideRetrofitFactory(NetworkModule module, a_2<x> okHttpClientProvider, a_2<f> gsonProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  /**
   * The client is fetched before the Gson value, left to right, so if the first throws,
   * gsonProvider is never asked. Both values go to provideRetrofit on every call.
   */
  @Override
  public s get() {
    return c_2.a(module.provideRetrofit(okHttpClientProvider.get(), gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2<s> create(NetworkModule module, a_2<x> okHttpClientProvider, a_2<f> gsonProvider) {
    return new NetworkModule_ProvideRetrofitFactory(module, okHttpClientProvider, gsonProvider);
  }
}
