package com.pridatro.partner.sdk.di.modules;

import a.a.b_2;
import a.a.c_2;

import com.pridatro.partner.sdk.utils.IChromeCustomTab;

public final class AppModule_ProvideChromeCustomTabFactory implements b_2<IChromeCustomTab> {
  private final AppModule module;

  public AppModule_ProvideChromeCustomTabFactory(AppModule module) {
    this.module = module;
  }

  /**
   * Takes no other provider. Its only input is the AppModule passed at creation.
   */
  @Override
  public IChromeCustomTab get() {
    return c_2.a(module.provideChromeCustomTab(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2<IChromeCustomTab> create(AppModule module) {
    return new AppModule_ProvideChromeCustomTabFactory(module);
  }
}
