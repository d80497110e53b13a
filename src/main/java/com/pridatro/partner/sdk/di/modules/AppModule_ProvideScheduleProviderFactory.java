/*
 * Returns the SchedulerProvider made by AppModule.provideScheduleProvider, calling it afresh on
 * each get and throwing a NullPointerException on a null result. DaggerMainComponent wraps it in
 * DoubleCheck, so there one instance serves every injection.
 */
package com.pridatro.partner.sdk.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.pridatro.partner.sdk.scheduleprovider.SchedulerProvider;

public final class AppModule_ProvideScheduleProviderFactory implements Factory<SchedulerProvider> {
  private final AppModule module;

  public AppModule_ProvideScheduleProviderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SchedulerProvider get() {
    return Preconditions.checkNotNull(module.provideScheduleProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SchedulerProvider> create(AppModule module) {
    return new AppModule_ProvideScheduleProviderFactory(module);
  }
}
