/*
 * Produces a GrabAuthRepository by calling the stored APIModule with the GrabSdkApi fetched from
 * the provider at call time. Each get call runs the module method again, so any reuse must come
 * from a caching wrapper. A null result from the module throws a NullPointerException with the
 * message shown.
 */
package com.pridatro.partner.sdk.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.pridatro.partner.sdk.api.GrabAuthRepository;
import com.pridatro.partner.sdk.api.GrabSdkApi;

import javax.inject.Provider;

public final class APIModule_ProvideGrabAuthRepositoryFactory implements Factory<GrabAuthRepository> {
  private final APIModule module;
  private final Provider<GrabSdkApi> grabSdkApiProvider;

  public APIModule_ProvideGrabAuthRepositoryFactory(APIModule module, Provider<GrabSdkApi> grabSdkApiProvider) {
    this.module = module;
    this.grabSdkApiProvider = grabSdkApiProvider;
  }

  @Override
  public GrabAuthRepository get() {
    return Preconditions.checkNotNull(module.provideGrabAuthRepository(grabSdkApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GrabAuthRepository> create(APIModule module, Provider<GrabSdkApi> grabSdkApiProvider) {
    return new APIModule_ProvideGrabAuthRepositoryFactory(module, grabSdkApiProvider);
  }
}
