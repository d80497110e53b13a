/*
 * Told how GrabIdPartner.login ended: onSuccess once the Custom Tab launches, onError otherwise.
 */
package com.pridatro.partner.sdk

import com.pridatro.partner.sdk.models.GrabIdPartnerError

interface LoginCallback {
    fun onSuccess()

    fun onError(grabIdPartnerError: GrabIdPartnerError)
}
