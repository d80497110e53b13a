/*
 * Shows the payment methods passed in through the intent, lets the user pick one row, and on
 * Select either closes at once or sends a PaymentUpdateRequest for the chosen method. The click
 * listener on the adapter records the choice in two fields, and the Select button reads them to
 * decide whether a server call is needed. A successful update closes the screen, and a failed one
 * shows the error message and keeps it open. Requests are grouped under this activity's hashCode
 * so that onDestroy can cancel any that are still pending.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.solrazo.cycle.android.activity.BaseLoadingActivity
import com.solrazo.cycle.android.bean.GCPaymentMethodListBean
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener
import com.solrazo.cycle.android.libcommon.utils.ToastUtils
import com.solrazo.cycle.android.modules.listener.ItemClickListener
import com.solrazo.cycle.android.request.PaymentUpdateRequest
import com.solrazo.wheels.R
import kotlinx.android.synthetic.main.activity_grab_pay_change_method.*

class GCChangePaymentMethodActivity : BaseLoadingActivity() {

    // Stays null until a row is tapped. Together with preSelected it tells the Select button
    // whether anything needs to be sent.
    private var selectedPaymentTypeId: String? = null
    private var preSelected: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grab_pay_change_method)
        // Needs the extra that start() puts. The non-null cast throws if the extra is absent.
        val list = intent.getSerializableExtra("paymentMethodList") as GCPaymentMethodListBean
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        val adapter = PaymentMethodInfoAdapter(this, list.result)
        adapter.setListener(object : ItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                // Each tap overwrites both fields, so only the last tapped row counts.
                selectedPaymentTypeId = list.result[position].paymentTypeID
                preSelected = list.result[position].isPreSelected
                adapter.setSelectedPosition(position)
            }
        })
        recycler_view.adapter = adapter
        tv_select.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Tapping the row that is already preselected and then Select just closes the
                // screen without any request. With no row tapped, Select also just closes.
                if(selectedPaymentTypeId == null || preSelected) {
                    finish()
                }else {
                    changePaymentMethod(selectedPaymentTypeId!!)
                }
            }
        })
        tv_cancel.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
    }

    companion object {
        /**
         * The extra key here must match the one read in onCreate.
         */
        fun start(activity: Activity, paymentMethodList: GCPaymentMethodListBean) {
            val intent = Intent(activity, GCChangePaymentMethodActivity::class.java)
            intent.putExtra("paymentMethodList", paymentMethodList)
            activity.startActivity(intent)
        }
    }

    private fun changePaymentMethod(paymentTypeId: String) {
        showLoading(resources.getString(R.string.loading))

        val request = PaymentUpdateRequest(paymentTypeId)
        request.setListener(object : ResponseListener() {
            override fun onRawMapSuccess(map: Map<String, String>) {
                super.onRawMapSuccess(map)
                // The loading dialog is hidden on both outcomes. Only success closes the screen,
                // so after an error the user can pick again.
                hideLoading()
                finish()
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                super.onError(errorCode, errorMsg)
                hideLoading()
                ToastUtils.showLongToast(errorMsg)
            }
        })
        // The group key is this activity's hashCode, which onDestroy uses to cancel the request.
        ApiRequest.sendRequest(request, hashCode().toString())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any update still pending in the group tagged by changePaymentMethod.
        ApiRequest.cancelRequestGroup(hashCode().toString())
    }
}
