package com.pridatro.partner.sdk.api;

import a.a.b_2;

import javax.a.a_2;

public final class GrabAuthRepositoryImpl_Factory implements b_2<GrabAuthRepositoryImpl> {
  private final a_2<GrabSdkApi> grabSdkApiProvider;

  public GrabAuthRepositoryImpl_Factory(a_2<GrabSdkApi> grabSdkApiProvider) {
    this.grabSdkApiProvider = grabSdkApiProvider;
  }

  /**
   * Builds a new GrabAuthRepositoryImpl on every call and asks grabSdkApiProvider for its value
   * each time.
   */
  @Override
  public GrabAuthRepositoryImpl get() {
    return new GrabAuthRepositoryImpl(grabSdkApiProvider.get());
  }

  public static b_2<GrabAuthRepositoryImpl> create(a_2<GrabSdkApi> grabSdkApiProvider) {
    return new GrabAuthRepositoryImpl_Factory(grabSdkApiProvider);
  }
}
