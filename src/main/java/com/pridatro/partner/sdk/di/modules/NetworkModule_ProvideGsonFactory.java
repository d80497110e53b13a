/*
 * Returns whatever NetworkModule.provideGson gives on each call. Unlike the other module factories
 * here, it applies no null check, so a null result passes through unchanged to the Retrofit
 * factory.
 */
package com.pridatro.partner.sdk.di.modules;

import dagger.internal.Factory;

import com.google.gson.Gson;

public final class NetworkModule_ProvideGsonFactory implements Factory<Gson> {
  private final NetworkModule module;

  public NetworkModule_ProvideGsonFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return module.provideGson();
  }

  public static Factory<Gson> create(NetworkModule module) {
    return new NetworkModule_ProvideGsonFactory(module);
  }
}
