/*
 * Returns the IUtility produced by AppModule.provideUtility, calling it with no inputs on each
 * get. It throws a NullPointerException with the message shown if the module returns null.
 */
package com.pridatro.partner.sdk.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.pridatro.partner.sdk.utils.IUtility;

public final class AppModule_ProvideUtilityFactory implements Factory<IUtility> {
  private final AppModule module;

  public AppModule_ProvideUtilityFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public IUtility get() {
    return Preconditions.checkNotNull(module.provideUtility(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IUtility> create(AppModule module) {
    return new AppModule_ProvideUtilityFactory(module);
  }
}
