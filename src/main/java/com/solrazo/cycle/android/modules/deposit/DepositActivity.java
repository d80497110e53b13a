/*
 * Shows the rider's deposit and lets them ask for a refund. initViews reads the stored user info
 * once, then sets the amount text and whether the refund button is enabled. The refund button
 * opens DepositRequestDialog, and confirming it calls back into onRefundRequested. That method
 * sends RefundRequest behind a loading overlay. Success shows DepositSubmittedDialog and puts the
 * screen in its zero-amount state; failure shows a toast. The title bar's right item opens
 * DepositListActivity with the payment history.
 */
package com.solrazo.cycle.android.modules.deposit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrazo.cycle.android.activity.BaseLoadingActivity;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest;
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener;
import com.solrazo.cycle.android.libcommon.utils.ToastUtils;
import com.solrazo.cycle.android.libcommon.widget.GCTitleBar;
import com.solrazo.cycle.android.request.RefundRequest;
import com.solrazo.wheels.R;

import java.util.Map;

public class DepositActivity extends BaseLoadingActivity implements View.OnClickListener, DepositRequestDialog.RefundListener {

    private GCTitleBar titleBar;
    private TextView depositMoney;
    private Button refundButton;

    /**
     * Read once in initViews and reused after a refund succeeds, so both the screen and the
     * submitted dialog use the same snapshot.
     */
    private GCUserInfoBean userInfo;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        initViews();
        bindListeners();
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onStop() {
        super.onStop();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        depositMoney = findViewById(R.id.tv_deposit_money);
        refundButton = findViewById(R.id.btn_refund);
        userInfo = UserInfoManager.getInstance().getUserInfo();
        // Only status 1 shows the paid amount and enables refunding. Every other status shows a
        // zero amount with the button disabled.
        if (userInfo.getDepositStatus() == 1) {
            depositMoney.setText(userInfo.getDepositCurrency() + " " + userInfo.getDepositPaid());
            refundButton.setEnabled(true);
        } else {
            // TextUtils.isEmpty is true for null as well as empty, so a null currency does not
            // print as the word null through %s.
            String currency = TextUtils.isEmpty(userInfo.getDepositCurrency()) ? "" : userInfo.getDepositCurrency();
            depositMoney.setText(String.format("%s 0.00", currency));
            refundButton.setEnabled(false);
        }
    }

    private void bindListeners() {
        // Other tags fall through the switch and are ignored.
        titleBar.setOnTitleItemActionListener((View view, String tag) -> {
            switch (tag) {
                case "tag_btn_left":
                    onBackPressed();
                    break;

                case "tag_tv_right":
                    DepositListActivity.start(this);
                    break;
            }
        });
        refundButton.setOnClickListener(this);
    }

    /**
     * The refund button is the only view registered here. Passing this as the listener routes the
     * dialog's confirmation to onRefundRequested.
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_refund:
                DepositRequestDialog dialog = new DepositRequestDialog();
                dialog.setListener(this);
                dialog.show(getFragmentManager(), "depositRequestDialog");
                break;
        }
    }

    /**
     * Runs only after the rider confirms in DepositRequestDialog. The loading overlay stays up
     * until one of the two callbacks hides it.
     */
    @Override public void onRefundRequested() {
        showLoading(getString(R.string.loading));
        RefundRequest request = new RefundRequest();
        request.setListener(new ResponseListener() {
            @Override public void onRawMapSuccess(Map<String, String> rawMap) {
                hideLoading();
                DepositSubmittedDialog submittedDialog = new DepositSubmittedDialog();
                // The amount refunded: the one read in initViews, shown when the screen opened.
                submittedDialog.setAmount(userInfo.getDepositCurrency(), userInfo.getDepositPaid());
                submittedDialog.show(getFragmentManager(), "depositRequestSubmittedDialog");
                // The stored rider is refreshed, so the screen opens in the refunded state from now
                // on; this one switches to the same zero-amount, disabled state as the unpaid
                // branch in initViews.
                UserInfoManager.getInstance().refreshUserInfo();
                String currency = TextUtils.isEmpty(userInfo.getDepositCurrency()) ? "" : userInfo.getDepositCurrency();
                depositMoney.setText(String.format("%s 0.00", currency));
                refundButton.setEnabled(false);
            }

            // The server message is shown and the screen is left as it was, with the button still
            // enabled, so the rider can try again.
            @Override public void onError(int errorCode, String errorMsg) {
                hideLoading();
                ToastUtils.showToast(errorMsg);
            }
        });
        // The request is sent once its listener is attached, so the response has somewhere to go.
        ApiRequest.send(request);
    }
}
