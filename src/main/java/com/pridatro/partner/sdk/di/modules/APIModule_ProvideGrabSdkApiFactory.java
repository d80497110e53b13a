package com.pridatro.partner.sdk.di.modules;

import a.a.b_2;
import a.a.c_2;

import com.pridatro.partner.sdk.api.GrabSdkApi;

import e.s;

import javax.a.a_2;

public final class APIModule_ProvideGrabSdkApiFactory implements b_2<GrabSdkApi> {
  private final APIModule module;
  private final a_2<s> retrofitProvider;

  public APIModule_ProvideGrabSdkApiFactory(APIModule module, a_2<s> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * retrofitProvider is read on every call, before provideGrabSdkApi runs. The module therefore
   * gets whatever that provider returns at that moment.
   */
  @Override
  public GrabSdkApi get() {
    return c_2.a(module.provideGrabSdkApi(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2<GrabSdkApi> create(APIModule module, a_2<s> retrofitProvider) {
    return new APIModule_ProvideGrabSdkApiFactory(module, retrofitProvider);
  }
}
