package com.pridatro.partner.sdk

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.pridatro.partner.sdk.api.GrabAuthRepository
import com.pridatro.partner.sdk.di.components.DaggerMainComponent
import com.pridatro.partner.sdk.di.modules.APIModule
import com.pridatro.partner.sdk.di.modules.AppModule
import com.pridatro.partner.sdk.di.modules.NetworkModule
import com.pridatro.partner.sdk.keystore.IAndroidKeyStoreWrapper
import com.pridatro.partner.sdk.keystore.ICipher
import com.pridatro.partner.sdk.models.GrabIdPartnerError
import com.pridatro.partner.sdk.models.LoginSession
import com.pridatro.partner.sdk.scheduleprovider.SchedulerProvider
import com.pridatro.partner.sdk.utils.IChromeCustomTab
import com.pridatro.partner.sdk.utils.IUtility
import javax.inject.Inject

/**
 * Sign-in partner SDK: makes a PKCE login session, opens the sign-in page in a Custom Tab, and
 * [LoginRedirectActivity] hands the code and state of the redirect back to the activity that called login.
 */
class GrabIdPartner private constructor() {
    @Inject lateinit var chromeCustomTab: IChromeCustomTab
    @Inject lateinit var grabAuthRepository: GrabAuthRepository
    @Inject lateinit var schedulerProvider: SchedulerProvider
    @Inject lateinit var sharedPreferences: SharedPreferences
    @Inject lateinit var utility: IUtility
    @Inject lateinit var androidKeyStoreWrapper: IAndroidKeyStoreWrapper
    @Inject lateinit var cipherWrapper: ICipher

    /** The activity that called login: the redirect is handed to it. */
    internal var loginActivity: Class<out Activity>? = null

    fun initialize(context: Context) {
        DaggerMainComponent.builder()
            .appModule(AppModule(context.applicationContext))
            .aPIModule(APIModule())
            .networkModule(NetworkModule())
            .build()
            .inject(this)
    }

    fun loadLoginSession(loginSessionCallback: LoginSessionCallback) {
        val codeVerifier = utility.generateRandomString()
        loginSessionCallback.onSuccess(LoginSession(utility.generateRandomString(), codeVerifier,
            utility.generateCodeChallenge(codeVerifier), utility.generateRandomString()))
    }

    fun login(loginSession: LoginSession, activity: Activity, loginCallback: LoginCallback) {
        val builder = Uri.parse(serviceUrl).buildUpon().appendPath("authorize")
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("redirect_uri", redirectUri)
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("scope", scope)
            .appendQueryParameter("state", loginSession.state)
            .appendQueryParameter("nonce", loginSession.nonce)
            .appendQueryParameter("code_challenge", loginSession.codeChallenge)
            .appendQueryParameter("code_challenge_method", "S256")
        loginSession.acrValues?.let { builder.appendQueryParameter("acr_values", it) }
        loginActivity = activity.javaClass
        try {
            chromeCustomTab.launchChromeCustomTab(activity, builder.build())
            loginCallback.onSuccess()
        } catch (e: ActivityNotFoundException) {
            loginCallback.onError(GrabIdPartnerError(e))
        }
    }

    companion object {
        /** Settings of the sign-in service, which is not part of this project; runs and tests point serviceUrl at this machine. */
        @JvmField var serviceUrl = "http://localhost/"
        @JvmField var clientId = ""
        /** Must match the intent filter of LoginRedirectActivity in the manifest. */
        @JvmField var redirectUri = "com.solrazo.wheels://signin"
        @JvmField var scope = "openid profile.read payment.recurring_charge payment.update_payment offers.access scribe.track"

        private val instance = GrabIdPartner()

        fun getInstance() = instance
    }
}
