/*
 * Dagger graph of the three modules; inject fills GrabIdPartner's @Inject fields, which throw
 * UninitializedPropertyAccessException if read before GrabIdPartner.initialize calls it.
 */
package com.pridatro.partner.sdk.di.components

import com.pridatro.partner.sdk.GrabIdPartner
import com.pridatro.partner.sdk.di.modules.APIModule
import com.pridatro.partner.sdk.di.modules.AppModule
import com.pridatro.partner.sdk.di.modules.NetworkModule
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class, APIModule::class, NetworkModule::class])
interface MainComponent {
    fun inject(grabIdPartner: GrabIdPartner)
}
