/*
 * Builds a new GrabAuthRepositoryImpl on every get call, passing in the GrabSdkApi fetched from
 * the stored provider at that moment. It caches nothing, so sharing one repository needs a caching
 * wrapper around this factory.
 */
package com.pridatro.partner.sdk.api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GrabAuthRepositoryImpl_Factory implements Factory<GrabAuthRepositoryImpl> {
  private final Provider<GrabSdkApi> grabSdkApiProvider;

  public GrabAuthRepositoryImpl_Factory(Provider<GrabSdkApi> grabSdkApiProvider) {
    this.grabSdkApiProvider = grabSdkApiProvider;
  }

  @Override
  public GrabAuthRepositoryImpl get() {
    return new GrabAuthRepositoryImpl(grabSdkApiProvider.get());
  }

  public static Factory<GrabAuthRepositoryImpl> create(Provider<GrabSdkApi> grabSdkApiProvider) {
    return new GrabAuthRepositoryImpl_Factory(grabSdkApiProvider);
  }
}
