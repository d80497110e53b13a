package com.pridatro.partner.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/** Receives the sign-in page's redirect and hands its code and state to the activity that called login. */
class LoginRedirectActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val loginActivity = GrabIdPartner.getInstance().loginActivity
        val data = intent.data
        if (loginActivity != null && data != null) {
            startActivity(Intent(this, loginActivity)
                .putExtra("code", data.getQueryParameter("code"))
                .putExtra("state", data.getQueryParameter("state"))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
        finish()
    }
}
