/*
 * Installs TlsSocketFactory on an OkHttp builder and pairs it with the platform's default X509
 * trust manager. getTrustManager runs first. If it yields null, or if one of the caught exceptions
 * occurs, the builder is returned with its SSL settings unchanged.
 */
@file:JvmName("TlsSocketFactoryKt")

package com.pridatro.scribe.internal.network

import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

fun OkHttpClient.Builder.attachTlsSocketFactory(): OkHttpClient.Builder {
    try {
        val trustManager: X509TrustManager? = getTrustManager()
        trustManager?.run {
            val sslContext: SSLContext = SSLContext.getInstance("TLS")
            // Passing null for the key managers, trust managers and random source makes the
            // context use the platform defaults.
            sslContext.init(null, null, null)
            this@attachTlsSocketFactory.sslSocketFactory(TlsSocketFactory(sslContext.socketFactory), trustManager)
        }
    } catch (exception: KeyManagementException) {
    } catch (exception: IllegalStateException) {
    } catch (exception: NoSuchAlgorithmException) {
    }

    return this
}

fun getTrustManager(): X509TrustManager? {
    try {
        val trustManagerFactory: TrustManagerFactory? = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory?.run {
            // A null keystore initializes the factory with the system's default trusted
            // certificates.
            init(null as KeyStore?)
            val trustManagers: Array<TrustManager>? = trustManagerFactory.getTrustManagers()
            // Anything other than exactly one trust manager of the X509 type yields null.
            if (trustManagers != null && trustManagers.size == 1 && trustManagers[0] is X509TrustManager) {
                return trustManagers[0] as X509TrustManager
            }
        }
    } catch (exception: NoSuchAlgorithmException) {
    } catch (exception: KeyStoreException) {}

    return null
}
