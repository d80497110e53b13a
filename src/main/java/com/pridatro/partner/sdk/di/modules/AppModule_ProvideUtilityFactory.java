package com.pridatro.partner.sdk.di.modules;

import a.a.b_2;
import a.a.c_2;

import com.pridatro.partner.sdk.utils.IUtility;

public final class AppModule_ProvideUtilityFactory implements b_2<IUtility> {
  private final AppModule module;

  public AppModule_ProvideUtilityFactory(AppModule module) {
    this.module = module;
  }

  /**
   * provideUtility runs once per get(). No state beyond the module is held.
   */
  @Override
  public IUtility get() {
    return c_2.a(module.provideUtility(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2<IUtility> create(AppModule module) {
    return new AppModule_ProvideUtilityFactory(module);
  }
}
