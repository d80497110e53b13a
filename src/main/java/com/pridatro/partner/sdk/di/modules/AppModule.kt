/*
 * Supplies the component's Android-side objects from the context that GrabIdPartner.initialize
 * passes in, which is already the application context, so no activity is held. Each provider is
 * @Singleton, meaning one instance per built component; calling initialize again builds a new
 * component and new instances.
 */
package com.pridatro.partner.sdk.di.modules

import android.content.Context
import android.content.SharedPreferences
import com.pridatro.partner.sdk.GrabIdPartner
import com.pridatro.partner.sdk.keystore.IAndroidKeyStoreWrapper
import com.pridatro.partner.sdk.keystore.ICipher
import com.pridatro.partner.sdk.scheduleprovider.SchedulerProvider
import com.pridatro.partner.sdk.utils.ChromeCustomTab
import com.pridatro.partner.sdk.utils.IChromeCustomTab
import com.pridatro.partner.sdk.utils.IUtility
import com.pridatro.partner.sdk.utils.Utility
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(private val context: Context) {
    @Provides @Singleton
    fun provideContext(): Context = context

    /**
     * The preferences file is named by GrabIdPartner's full class name and is private to the app.
     */
    @Provides @Singleton
    fun provideSharedPreference(context: Context): SharedPreferences =
        context.getSharedPreferences(GrabIdPartner::class.java.name, Context.MODE_PRIVATE)

    @Provides @Singleton
    fun provideChromeCustomTab(): IChromeCustomTab = ChromeCustomTab()

    @Provides @Singleton
    fun provideUtility(): IUtility = Utility()

    /**
     * The scheduler, keystore and cipher types declare no members, so empty anonymous objects fill
     * them.
     */
    @Provides @Singleton
    fun provideScheduleProvider(): SchedulerProvider = object : SchedulerProvider {}

    @Provides @Singleton
    fun provideAndroidKeyStoreWrapper(): IAndroidKeyStoreWrapper = object : IAndroidKeyStoreWrapper {}

    @Provides @Singleton
    fun provideCipherWrapper(): ICipher = object : ICipher {}
}
