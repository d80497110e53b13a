/*
 * Receives each new LoginSession; GrabIdPartner.loadLoginSession calls onSuccess synchronously and
 * never calls onError.
 */
package com.pridatro.partner.sdk

import com.pridatro.partner.sdk.models.GrabIdPartnerError
import com.pridatro.partner.sdk.models.LoginSession

interface LoginSessionCallback {
    fun onSuccess(loginSession: LoginSession)

    fun onError(grabIdPartnerError: GrabIdPartnerError)
}
