/*
 * Wires the SDK's object graph: the builder collects three modules, the constructor turns every
 * module method into a provider, and inject fills a GrabIdPartner's fields from those providers.
 * Each provider is wrapped with DoubleCheck, so within one component each dependency is created at
 * most once, on first request, and reused after that. The network objects chain together: the
 * logging interceptor feeds the OkHttp client, which together with Gson feeds Retrofit. Retrofit
 * then feeds GrabSdkApi, which feeds the auth repository. Building the component creates no
 * dependency objects; the first inject call creates the seven injected objects and everything they
 * need.
 */
package com.pridatro.partner.sdk.di.components;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.MembersInjector;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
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

import javax.inject.Provider;

import retrofit2.Retrofit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class DaggerMainComponent implements MainComponent {
  private Provider<IChromeCustomTab> provideChromeCustomTabProvider;

  private Provider<HttpLoggingInterceptor> provideLoggingInterceptorProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<GrabSdkApi> provideGrabSdkApiProvider;

  private Provider<GrabAuthRepository> provideGrabAuthRepositoryProvider;

  private Provider<SchedulerProvider> provideScheduleProvider;

  private Provider<Context> provideContextProvider;

  private Provider<SharedPreferences> provideSharedPreferenceProvider;

  private Provider<IUtility> provideUtilityProvider;

  private Provider<IAndroidKeyStoreWrapper> provideAndroidKeyStoreWrapperProvider;

  private Provider<ICipher> provideCipherWrapperProvider;

  /**
   * Created once in initialize and reused for every inject call.
   */
  private MembersInjector<GrabIdPartner> grabIdPartnerMembersInjector;

  private DaggerMainComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each provider field must be assigned before it is passed to a factory that depends on it, for
   * example the logging interceptor before the OkHttp client. A field passed too early is still
   * null, and the failure appears only when that object is first requested.
   */
  private void initialize(final Builder builder) {
    // DoubleCheck.provider caches the factory's first result under a lock, so every GrabIdPartner
    // injected by this component gets the same IChromeCustomTab.
    this.provideChromeCustomTabProvider = DoubleCheck.provider(AppModule_ProvideChromeCustomTabFactory.create(builder.appModule));
    this.provideLoggingInterceptorProvider = DoubleCheck.provider(NetworkModule_ProvideLoggingInterceptorFactory.create(builder.networkModule));
    // The client factory receives the cached interceptor provider, so the client and any other
    // consumer share one interceptor.
    this.provideOkHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpClientFactory.create(builder.networkModule, provideLoggingInterceptorProvider));
    this.provideGsonProvider = DoubleCheck.provider(NetworkModule_ProvideGsonFactory.create(builder.networkModule));
    // Retrofit depends on both the client and Gson, and all three are cached, so the whole network
    // stack is built once per component.
    this.provideRetrofitProvider = DoubleCheck.provider(NetworkModule_ProvideRetrofitFactory.create(builder.networkModule, provideOkHttpClientProvider, provideGsonProvider));
    this.provideGrabSdkApiProvider = DoubleCheck.provider(APIModule_ProvideGrabSdkApiFactory.create(builder.aPIModule, provideRetrofitProvider));
    this.provideGrabAuthRepositoryProvider = DoubleCheck.provider(APIModule_ProvideGrabAuthRepositoryFactory.create(builder.aPIModule, provideGrabSdkApiProvider));
    this.provideScheduleProvider = DoubleCheck.provider(AppModule_ProvideScheduleProviderFactory.create(builder.appModule));
    // The Context provider has no inputs of its own, but it must exist before the
    // SharedPreferences factory that reads from it.
    this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));
    this.provideSharedPreferenceProvider = DoubleCheck.provider(AppModule_ProvideSharedPreferenceFactory.create(builder.appModule, provideContextProvider));
    this.provideUtilityProvider = DoubleCheck.provider(AppModule_ProvideUtilityFactory.create(builder.appModule));
    this.provideAndroidKeyStoreWrapperProvider = DoubleCheck.provider(AppModule_ProvideAndroidKeyStoreWrapperFactory.create(builder.appModule));
    this.provideCipherWrapperProvider = DoubleCheck.provider(AppModule_ProvideCipherWrapperFactory.create(builder.appModule));
    // Only the seven directly injected providers are passed here. GrabSdkApi, Retrofit, OkHttp and
    // Gson are reached only through the repository provider.
    this.grabIdPartnerMembersInjector = GrabIdPartner_MembersInjector.create(provideChromeCustomTabProvider, provideGrabAuthRepositoryProvider, provideScheduleProvider, provideSharedPreferenceProvider, provideUtilityProvider, provideAndroidKeyStoreWrapperProvider, provideCipherWrapperProvider);
  }

  @Override
  public void inject(GrabIdPartner grabIdPartner) {
    // May be called for several objects, and each receives the same cached instances.
    grabIdPartnerMembersInjector.injectMembers(grabIdPartner);
  }

  /**
   * appModule is required; the network and API modules are optional and get defaults in build.
   */
  public static final class Builder {
    private AppModule appModule;

    private APIModule aPIModule;

    private NetworkModule networkModule;

    private Builder() {
    }

    public MainComponent build() {
      // A missing appModule fails here with an IllegalStateException naming the class, rather than
      // later as a null dereference inside a factory.
      if(appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // Missing network and API modules are created with their no-argument constructors, so
      // callers supply them only to replace the defaults.
      if(networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if(aPIModule == null) {
        this.aPIModule = new APIModule();
      }
      // Calling build twice yields two components that share the module objects but keep separate
      // caches, so each builds its own client and repository.
      return new DaggerMainComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // checkNotNull rejects null at once with a NullPointerException. The setter returns the
      // builder for chaining, and setting a module twice keeps the last one.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder aPIModule(APIModule aPIModule) {
      this.aPIModule = Preconditions.checkNotNull(aPIModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }
  }
}
