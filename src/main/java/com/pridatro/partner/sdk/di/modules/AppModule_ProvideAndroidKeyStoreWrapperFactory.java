/*
 * Returns the IAndroidKeyStoreWrapper built by the stored AppModule, calling the module again with
 * no arguments on every get. A null result throws a NullPointerException with the message shown.
 * DaggerMainComponent wraps this factory in DoubleCheck, so there the module method runs at most
 * once per component.
 */
package com.pridatro.partner.sdk.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.pridatro.partner.sdk.keystore.IAndroidKeyStoreWrapper;

public final class AppModule_ProvideAndroidKeyStoreWrapperFactory implements Factory<IAndroidKeyStoreWrapper> {
  private final AppModule module;

  public AppModule_ProvideAndroidKeyStoreWrapperFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public IAndroidKeyStoreWrapper get() {
    return Preconditions.checkNotNull(module.provideAndroidKeyStoreWrapper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IAndroidKeyStoreWrapper> create(AppModule module) {
    return new AppModule_ProvideAndroidKeyStoreWrapperFactory(module);
  }
}
