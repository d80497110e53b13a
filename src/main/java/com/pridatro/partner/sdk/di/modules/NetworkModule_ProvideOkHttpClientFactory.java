package com.pridatro.partner.sdk.di.modules;

import a.a.b_2;
import a.a.c_2;

import javax.a.a_2;

import okhttp3.x;

public final class NetworkModule_ProvideOkHttpClientFactory implements b_2<x> {
  private final NetworkModule module;
  private final a_2<okhttp3.a.a_2> httpLoggingInterceptorProvider;

  public NetworkModule_ProvideOkHttpClientFactory(NetworkModule module, a_2<okhttp3.a.a_2> httpLoggingInterceptorProvider) {
    this.module = module;
    this.httpLoggingInterceptorProvider = httpLoggingInterceptorProvider;
  }

  /**
   * The interceptor comes from httpLoggingInterceptorProvider on each call, before
   * provideOkHttpClient runs. If that provider throws, no client is built.
   */
  @Override
  public x get() {
    return c_2.a(module.provideOkHttpClient(httpLoggingInterceptorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2<x> create(NetworkModule module, a_2<okhttp3.a.a_2> httpLoggingInterceptorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(module, httpLoggingInterceptorProvider);
  }
}
