/*
 * Each call builds a default Custom Tab intent; launchUrl throws ActivityNotFoundException when
 * nothing can open the URI, and login catches it.
 */
package com.pridatro.partner.sdk.utils

import android.app.Activity
import android.net.Uri
import android.support.customtabs.CustomTabsIntent

class ChromeCustomTab : IChromeCustomTab {
    override fun launchChromeCustomTab(activity: Activity, uri: Uri) {
        CustomTabsIntent.Builder().build().launchUrl(activity, uri)
    }
}
