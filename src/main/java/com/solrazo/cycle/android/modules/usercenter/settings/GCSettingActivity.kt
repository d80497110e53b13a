package com.solrazo.cycle.android.modules.usercenter.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.solrazo.cycle.android.activity.BaseLoadingActivity
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.libcommon.utils.ToastUtils
import com.solrazo.cycle.android.libcommon.widget.GCTitleBar
import com.solrazo.cycle.android.modules.deposit.DepositActivity
import com.solrazo.cycle.android.request.LogoutRequest
import com.solrazo.wheels.R

/**
 * Settings: the deposit, about us and log out. Logging out ends the session on the server and
 * finishes with RESULT_LOGGED_OUT, on which the screen that started this one clears the rider.
 */
class GCSettingActivity : BaseLoadingActivity() {

    companion object {
        const val RESULT_LOGGED_OUT = 9

        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, GCSettingActivity::class.java), requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<GCTitleBar>(R.id.title_bar).setOnTitleItemActionListener { _, tag ->
            if (tag == "tag_btn_left") onBackPressed()
        }
        findViewById<View>(R.id.tv_deposit).setOnClickListener {
            // DepositActivity declares no launcher of its own
            startActivity(Intent(this, DepositActivity::class.java))
        }
        findViewById<View>(R.id.tv_about_us).setOnClickListener { GCAboutUsActivity.start(this) }
        findViewById<View>(R.id.tv_log_out).setOnClickListener { logOut() }
    }

    // The rider stays signed in, with a toast, when the server does not confirm.
    private fun logOut() {
        val request = LogoutRequest()
        request.setListener(object : ResponseListener() {
            override fun onRawMapSuccess(results: Map<String, String>?) {
                hideLoading()
                setResult(RESULT_LOGGED_OUT)
                finish()
            }

            override fun onError(errorCode: Int, message: String?) {
                hideLoading()
                ToastUtils.showToast(message)
            }
        })
        showLoading(getString(R.string.loading))
        ApiRequest.sendRequest(request, hashCode().toString())
    }

    override fun onDestroy() {
        super.onDestroy()
        ApiRequest.cancelRequestGroup(hashCode().toString())
    }
}
