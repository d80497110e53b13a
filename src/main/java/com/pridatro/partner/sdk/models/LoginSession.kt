/*
 * Filled from IUtility's random strings; login adds acrValues only when non-null.
 */
package com.pridatro.partner.sdk.models

class LoginSession(val state: String, val codeVerifier: String, val codeChallenge: String, val nonce: String) {
    var acrValues: String? = null
}
