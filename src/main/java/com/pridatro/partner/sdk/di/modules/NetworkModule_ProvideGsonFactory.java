package com.pridatro.partner.sdk.di.modules;

import a.a.b_2;

import com.google.a.f;

public final class NetworkModule_ProvideGsonFactory implements b_2<f> {
  private final NetworkModule module;

  public NetworkModule_ProvideGsonFactory(NetworkModule module) {
    this.module = module;
  }

  /**
   * Unlike the sibling factories, the module result is returned directly. A null from provideGson
   * therefore reaches the caller.
   */
  @Override
  public f get() {
    return module.provideGson();
  }

  public static b_2<f> create(NetworkModule module) {
    return new NetworkModule_ProvideGsonFactory(module);
  }
}
