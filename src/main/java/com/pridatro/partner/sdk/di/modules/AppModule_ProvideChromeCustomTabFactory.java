/*
 * Delegates to AppModule.provideChromeCustomTab on each get call and rejects a null result with a
 * NullPointerException. No arguments are passed in, so the IChromeCustomTab it produces depends
 * only on the module's own state.
 */
package com.pridatro.partner.sdk.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.pridatro.partner.sdk.utils.IChromeCustomTab;

public final class AppModule_ProvideChromeCustomTabFactory implements Factory<IChromeCustomTab> {
  private final AppModule module;

  public AppModule_ProvideChromeCustomTabFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public IChromeCustomTab get() {
    return Preconditions.checkNotNull(module.provideChromeCustomTab(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IChromeCustomTab> create(AppModule module) {
    return new AppModule_ProvideChromeCustomTabFactory(module);
  }
}
