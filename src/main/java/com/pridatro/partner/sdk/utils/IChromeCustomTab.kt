/*
 * Injected into GrabIdPartner, so login opens the page through AppModule's ChromeCustomTab
 * binding.
 */
package com.pridatro.partner.sdk.utils

import android.app.Activity
import android.net.Uri

interface IChromeCustomTab {
    fun launchChromeCustomTab(activity: Activity, uri: Uri)
}
