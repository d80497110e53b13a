package com.pridatro.partner.sdk.di.modules;

import a.a.b_2;
import a.a.c_2;

import com.pridatro.partner.sdk.keystore.IAndroidKeyStoreWrapper;

public final class AppModule_ProvideAndroidKeyStoreWrapperFactory implements b_2<IAndroidKeyStoreWrapper> {
  private final AppModule module;

  public AppModule_ProvideAndroidKeyStoreWrapperFactory(AppModule module) {
    this.module = module;
  }

  /**
   * This class keeps no result between calls. Each get() invokes provideAndroidKeyStoreWrapper
   * again on the stored module.
   */
  @Override
  public IAndroidKeyStoreWrapper get() {
    return c_2.a(module.provideAndroidKeyStoreWrapper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2<IAndroidKeyStoreWrapper> create(AppModule module) {
    return new AppModule_ProvideAndroidKeyStoreWrapperFactory(module);
  }
}
