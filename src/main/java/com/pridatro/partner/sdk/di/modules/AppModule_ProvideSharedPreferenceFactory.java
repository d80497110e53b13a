package com.pridatro.partner.sdk.di.modules;

import a.a.b_2;
import a.a.c_2;

import android.content.Context;
import android.content.SharedPreferences;

import javax.a.a_2;

public final class AppModule_ProvideSharedPreferenceFactory implements b_2<SharedPreferences> {
  private final AppModule module;
  private final a_2<Context> contextProvider;

  public AppModule_ProvideSharedPreferenceFactory(AppModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * The context is fetched from contextProvider on each call and handed straight to
   * provideSharedPreference. This factory never stores the Context itself.
   */
  @Override
  public SharedPreferences get() {
    return c_2.a(module.provideSharedPreference(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2<SharedPreferences> create(AppModule module, a_2<Context> contextProvider) {
    return new AppModule_ProvideSharedPreferenceFactory(module, contextProvider);
  }
}
