/*
 * Makes PKCE values from one shared SecureRandom and SHA-256, with both encoded the same way.
 */
package com.pridatro.partner.sdk.utils

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom

class Utility : IUtility {
    private val secureRandom = SecureRandom()

    override fun generateRandomString(): String {
        val bytes = ByteArray(32)
        secureRandom.nextBytes(bytes)
        // 32 bytes are 256 bits, so unpadded base64url gives ceil(256/6) = 43 characters.
        return encode(bytes)
    }

    /**
     * The verifier is base64url text, so US_ASCII maps each character to one byte.
     */
    override fun generateCodeChallenge(codeVerifier: String): String =
        encode(MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray(Charsets.US_ASCII)))

    private fun encode(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
}
