/*
 * Fills the seven dependency fields of an existing GrabIdPartner object from seven providers that
 * are stored at construction. Each provider is kept for the injector's whole life and queried
 * again on every injectMembers call. Whether a field receives a shared or a fresh object therefore
 * depends on the provider passed in, not on this class. The fields are assigned directly, so
 * GrabIdPartner must keep them visible to this package.
 */
package com.pridatro.partner.sdk;

import dagger.MembersInjector;

import javax.inject.Provider;

import android.content.SharedPreferences;

import com.pridatro.partner.sdk.api.GrabAuthRepository;
import com.pridatro.partner.sdk.keystore.IAndroidKeyStoreWrapper;
import com.pridatro.partner.sdk.keystore.ICipher;
import com.pridatro.partner.sdk.scheduleprovider.SchedulerProvider;
import com.pridatro.partner.sdk.utils.IChromeCustomTab;
import com.pridatro.partner.sdk.utils.IUtility;

public final class GrabIdPartner_MembersInjector
    implements MembersInjector<GrabIdPartner> {
  /**
   * None of these providers is called until injectMembers runs, so constructing the injector
   * creates no dependencies.
   */
  private final Provider<IChromeCustomTab> chromeCustomTabProvider;

  private final Provider<GrabAuthRepository> grabAuthRepositoryProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<IUtility> utilityProvider;

  private final Provider<IAndroidKeyStoreWrapper> androidKeyStoreWrapperProvider;

  private final Provider<ICipher> cipherWrapperProvider;

  public GrabIdPartner_MembersInjector(
      Provider<IChromeCustomTab> chromeCustomTabProvider,
      Provider<GrabAuthRepository> grabAuthRepositoryProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<IUtility> utilityProvider,
      Provider<IAndroidKeyStoreWrapper> androidKeyStoreWrapperProvider,
      Provider<ICipher> cipherWrapperProvider) {
    this.chromeCustomTabProvider = chromeCustomTabProvider;
    this.grabAuthRepositoryProvider = grabAuthRepositoryProvider;
    this.schedulerProvider = schedulerProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.utilityProvider = utilityProvider;
    this.androidKeyStoreWrapperProvider = androidKeyStoreWrapperProvider;
    this.cipherWrapperProvider = cipherWrapperProvider;
  }

  /**
   * Returns the interface type, so callers can hold a MembersInjector<GrabIdPartner> without the
   * concrete class. The providers are not null-checked, so a null one fails only when
   * injectMembers calls it.
   */
  public static MembersInjector<GrabIdPartner> create(
      Provider<IChromeCustomTab> chromeCustomTabProvider,
      Provider<GrabAuthRepository> grabAuthRepositoryProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<IUtility> utilityProvider,
      Provider<IAndroidKeyStoreWrapper> androidKeyStoreWrapperProvider,
      Provider<ICipher> cipherWrapperProvider) {
    return new GrabIdPartner_MembersInjector(
        chromeCustomTabProvider,
        grabAuthRepositoryProvider,
        schedulerProvider,
        sharedPreferencesProvider,
        utilityProvider,
        androidKeyStoreWrapperProvider,
        cipherWrapperProvider);
  }

  @Override
  public void injectMembers(GrabIdPartner instance) {
    // Rejects a null target before any provider is queried, so a bad call causes no provider work.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set one at a time in this order. If a provider's get throws, the fields above it
    // are already assigned and those below keep their earlier values, leaving the object partly
    // injected.
    instance.chromeCustomTab = chromeCustomTabProvider.get();
    instance.grabAuthRepository = grabAuthRepositoryProvider.get();
    instance.schedulerProvider = schedulerProvider.get();
    instance.sharedPreferences = sharedPreferencesProvider.get();
    instance.utility = utilityProvider.get();
    instance.androidKeyStoreWrapper = androidKeyStoreWrapperProvider.get();
    instance.cipherWrapper = cipherWrapperProvider.get();
  }
}
