package com.pridatro.partner.sdk.di.modules;

import a.a.b_2;
import a.a.c_2;

import com.pridatro.partner.sdk.scheduleprovider.SchedulerProvider;

public final class AppModule_ProvideScheduleProviderFactory implements b_2<SchedulerProvider> {
  private final AppModule module;

  public AppModule_ProvideScheduleProviderFactory(AppModule module) {
    this.module = module;
  }

  /**
   * Keeps nothing between calls. Each get() asks the module for a SchedulerProvider again.
   */
  @Override
  public SchedulerProvider get() {
    return c_2.a(module.provideScheduleProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2<SchedulerProvider> create(AppModule module) {
    return new AppModule_ProvideScheduleProviderFactory(module);
  }
}
