/*
 * Supplies the ICipher built by the stored AppModule, running the module method again on each get.
 * A null result throws a NullPointerException, so consumers never receive null from this factory.
 */
package com.pridatro.partner.sdk.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.pridatro.partner.sdk.keystore.ICipher;

public final class AppModule_ProvideCipherWrapperFactory implements Factory<ICipher> {
  private final AppModule module;

  public AppModule_ProvideCipherWrapperFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ICipher get() {
    return Preconditions.checkNotNull(module.provideCipherWrapper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ICipher> create(AppModule module) {
    return new AppModule_ProvideCipherWrapperFactory(module);
  }
}
