package com.pridatro.partner.sdk.di.modules;

import a.a.b_2;
import a.a.c_2;

import com.pridatro.partner.sdk.keystore.ICipher;

public final class AppModule_ProvideCipherWrapperFactory implements b_2<ICipher> {
  private final AppModule module;

  public AppModule_ProvideCipherWrapperFactory(AppModule module) {
    this.module = module;
  }

  /**
   * Every get() calls provideCipherWrapper again, because this class keeps no result between
   * calls.
   */
  @Override
  public ICipher get() {
    return c_2.a(module.provideCipherWrapper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2<ICipher> create(AppModule module) {
    return new AppModule_ProvideCipherWrapperFactory(module);
  }
}
