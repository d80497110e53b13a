package com.pridatro.partner.sdk.di.modules;

import a.a.b_2;
import a.a.c_2;

import com.pridatro.partner.sdk.api.GrabAuthRepository;
import com.pridatro.partner.sdk.api.GrabSdkApi;

import javax.a.a_2;

/**
 * Calls provideGrabAuthRepository anew on each get(). A failure from grabSdkApiProvider surfaces
 * before the module is called.
 */
public final class APIModule_ProvideGrabAuthRepositoryFactory implements b_2<GrabAuthRepository> {
  private final APIModule module;
  private final a_2<GrabSdkApi> grabSdkApiProvider;

  public APIModule_ProvideGrabAuthRepositoryFactory(APIModule module, a_2<GrabSdkApi> grabSdkApiProvider) {
    this.module = module;
    this.grabSdkApiProvider = grabSdkApiProvider;
  }

  @Override
  public GrabAuthRepository get() {
    return c_2.a(module.provideGrabAuthRepository(grabSdkApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2<GrabAuthRepository> create(APIModule module, a_2<GrabSdkApi> grabSdkApiProvider) {
    return new APIModule_ProvideGrabAuthRepositoryFactory(module, grabSdkApiProvider);
  }
}
