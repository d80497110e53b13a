package com.pridatro.partner.sdk.utils

interface IUtility {
    /** 32 random bytes, base64url without padding: fits a PKCE code verifier, a state and a nonce. */
    fun generateRandomString(): String

    /** PKCE S256: base64url of the SHA-256 of the verifier, without padding. */
    fun generateCodeChallenge(codeVerifier: String): String
}
