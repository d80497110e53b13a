package com.pridatro.partner.sdk.di.components;

import a.a.c_2;
import a.a_2;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.a.f;
import com.pridatro.partner.sdk.GrabIdPartner;
import com.pridatro.partner.sdk.GrabIdPartner_MembersInjector;
import com.pridatro.partner.sdk.api.GrabAuthRepository;
import com.pridatro.partner.sdk.api.GrabSdkApi;
import com.pridatro.partner.sdk.di.modules.APIModule;
import com.pridatro.partner.sdk.di.modules.APIModule_ProvideGrabAuthRepositoryFactory;
import com.pridatro.partner.sdk.di.modules.APIModule_ProvideGrabSdkApiFactory;
import com.pridatro.partner.sdk.di.modules.AppModule;
import com.pridatro.partner.sdk.di.modules.AppModule_ProvideAndroidKeyStoreWrapperFactory;
import com.pridatro.partner.sdk.di.modules.AppModule_ProvideChromeCustomTabFactory;
import com.pridatro.partner.sdk.di.modules.AppModule_ProvideCipherWrapperFactory;
import com.pridatro.partner.sdk.di.modules.AppModule_ProvideContextFactory;
import com.pridatro.partner.sdk.di.modules.AppModule_ProvideScheduleProviderFactory;
import com.pridatro.partner.sdk.di.modules.AppModule_ProvideSharedPreferenceFactory;
import com.pridatro.partner.sdk.di.modules.AppModule_ProvideUtilityFactory;
import com.pridatro.partner.sdk.di.modules.NetworkModule;
import com.pridatro.partner.sdk.di.modules.NetworkModule_ProvideGsonFactory;
import com.pridatro.partner.sdk.di.modules.NetworkModule_ProvideLoggingInterceptorFactory;
import com.pridatro.partner.sdk.di.modules.NetworkModule_ProvideOkHttpClientFactory;
import com.pridatro.partner.sdk.di.modules.NetworkModule_ProvideRetrofitFactory;
import com.pridatro.partner.sdk.keystore.IAndroidKeyStoreWrapper;
import com.pridatro.partner.sdk.keystore.ICipher;
import com.pridatro.partner.sdk.scheduleprovider.SchedulerProvider;
import com.pridatro.partner.sdk.utils.IChromeCustomTab;
import com.pridatro.partner.sdk.utils.IUtility;

import e.s;

import okhttp3.x;

/**
 * Holds one provider for each dependency of GrabIdPartner and for the network chain behind them.
 * All of them are built once, in initialize, from the Builder's modules.
 */
public final class DaggerMainComponent implements MainComponent {
  private javax.a.a_2<IChromeCustomTab> provideChromeCustomTabProvider;

  private javax.a.a_2<okhttp3.a.a_2> provideLoggingInterceptorProvider;

  private javax.a.a_2<x> provideOkHttpClientProvider;

  private javax.a.a_2<f> provideGsonProvider;

  private javax.a.a_2<s> provideRetrofitProvider;

  private javax.a.a_2<GrabSdkApi> provideGrabSdkApiProvider;

  private javax.a.a_2<GrabAuthRepository> provideGrabAuthRepositoryProvider;

  private javax.a.a_2<SchedulerProvider> provideScheduleProvider;

  private javax.a.a_2<Context> provideContextProvider;

  private javax.a.a_2<SharedPreferences> provideSharedPreferenceProvider;

  private javax.a.a_2<IUtility> provideUtilityProvider;

  private javax.a.a_2<IAndroidKeyStoreWrapper> provideAndroidKeyStoreWrapperProvider;

  private javax.a.a_2<ICipher> provideCipherWrapperProvider;

  private a_2<GrabIdPartner> grabIdPartnerMembersInjector;

  private DaggerMainComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here, because each line reads provider fields set by earlier lines. Moving a
   * line above its inputs would pass null. The HTTP chain runs logging interceptor, OkHttp client,
   * Gson, Retrofit, GrabSdkApi, then GrabAuthRepository. SharedPreferences needs the context
   * provider set first.
   */
  private void initialize(final Builder builder) {
    this.provideChromeCustomTabProvider = a.a.a_2.a(AppModule_ProvideChromeCustomTabFactory.create(builder.appModule));
    this.provideLoggingInterceptorProvider = a.a.a_2.a(NetworkModule_ProvideLoggingInterceptorFactory.create(builder.networkModule));
    this.provideOkHttpClientProvider = a.a.a_2.a(NetworkModule_ProvideOkHttpClientFactory.create(builder.networkModule, provideLoggingInterceptorProvider));
    this.provideGsonProvider = a.a.a_2.a(NetworkModule_ProvideGsonFactory.create(builder.networkModule));
    this.provideRetrofitProvider = a.a.a_2.a(NetworkModule_ProvideRetrofitFactory.create(builder.networkModule, provideOkHttpClientProvider, provideGsonProvider));
    this.provideGrabSdkApiProvider = a.a.a_2.a(APIModule_ProvideGrabSdkApiFactory.create(builder.aPIModule, provideRetrofitProvider));
    this.provideGrabAuthRepositoryProvider = a.a.a_2.a(APIModule_ProvideGrabAuthRepositoryFactory.create(builder.aPIModule, provideGrabSdkApiProvider));
    this.provideScheduleProvider = a.a.a_2.a(AppModule_ProvideScheduleProviderFactory.create(builder.appModule));
    this.provideContextProvider = a.a.a_2.a(AppModule_ProvideContextFactory.create(builder.appModule));
    this.provideSharedPreferenceProvider = a.a.a_2.a(AppModule_ProvideSharedPreferenceFactory.create(builder.appModule, provideContextProvider));
    this.provideUtilityProvider = a.a.a_2.a(AppModule_ProvideUtilityFactory.create(builder.appModule));
    this.provideAndroidKeyStoreWrapperProvider = a.a.a_2.a(AppModule_ProvideAndroidKeyStoreWrapperFactory.create(builder.appModule));
    this.provideCipherWrapperProvider = a.a.a_2.a(AppModule_ProvideCipherWrapperFactory.create(builder.appModule));
    // This comes last because it takes seven of the providers above. Reassigning any of them later
    // would not reach this injector.
    this.grabIdPartnerMembersInjector = GrabIdPartner_MembersInjector.create(provideChromeCustomTabProvider, provideGrabAuthRepositoryProvider, provideScheduleProvider, provideSharedPreferenceProvider, provideUtilityProvider, provideAndroidKeyStoreWrapperProvider, provideCipherWrapperProvider);
  }

  @Override
  public void inject(GrabIdPartner grabIdPartner) {
    // Every call injects again from the same providers. A null argument is not checked here; it
    // reaches injectMembers and throws there.
    grabIdPartnerMembersInjector.injectMembers(grabIdPartner);
  }

  public static final class Builder {
    private AppModule appModule;

    private APIModule aPIModule;

    private NetworkModule networkModule;

    /**
     * Private, so builder() is the only way to obtain a Builder.
     */
    private Builder() {
    }

    /**
     * Only appModule is mandatory. The other two modules fall back to fresh default instances.
     */
    public MainComponent build() {
      if(appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // The default is stored on the builder, so a second build() reuses the same NetworkModule
      // and APIModule objects as the first.
      if(networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if(aPIModule == null) {
        this.aPIModule = new APIModule();
      }
      return new DaggerMainComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = c_2.a(appModule);
      return this;
    }

    public Builder aPIModule(APIModule aPIModule) {
      this.aPIModule = c_2.a(aPIModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = c_2.a(networkModule);
      return this;
    }
  }
}
