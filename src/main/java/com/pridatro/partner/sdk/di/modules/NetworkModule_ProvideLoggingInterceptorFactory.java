package com.pridatro.partner.sdk.di.modules;

import a.a.b_2;
import a.a.c_2;

import okhttp3.a.a_2;

public final class NetworkModule_ProvideLoggingInterceptorFactory implements b_2<a_2> {
  private final NetworkModule module;

  public NetworkModule_ProvideLoggingInterceptorFactory(NetworkModule module) {
    this.module = module;
  }

  /**
   * Has no input besides the module. It is the first link of the HTTP chain built in
   * DaggerMainComponent.
   */
  @Override
  public a_2 get() {
    return c_2.a(module.provideLoggingInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2<a_2> create(NetworkModule module) {
    return new NetworkModule_ProvideLoggingInterceptorFactory(module);
  }
}
