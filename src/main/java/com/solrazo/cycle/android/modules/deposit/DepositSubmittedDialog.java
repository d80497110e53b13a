/*
 * A dialog that tells the rider a refund request was sent and shows the amount. setAmount builds
 * the message text, and onCreateView copies it into the amount view. setAmount therefore has to be
 * called before the dialog is shown, or the view gets null. The OK button only closes the dialog.
 */
package com.solrazo.cycle.android.modules.deposit;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solrazo.cycle.android.libcommon.utils.DensityUtils;
import com.solrazo.cycle.android.libcommon.utils.FontManager;
import com.solrazo.wheels.R;

public class DepositSubmittedDialog extends DialogFragment implements View.OnClickListener {

    private String message;

    /**
     * Joins the parts with one space. For example, "EUR" and "49.00" give "EUR 49.00".
     */
    public void setAmount(String currency, String amount) {
        StringBuilder builder = new StringBuilder();
        builder.append(currency);
        builder.append(" ");
        builder.append(amount);
        message = builder.toString();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_deposit_request_submitted, container);

        View llContainer = view.findViewById(R.id.ll_container);
        // The card width is 309/375 of the screen width. For example, 1080 × 309 / 375 = 889.92,
        // which truncates to 889.
        int width = (int) (DensityUtils.getScreenWidth(getActivity()) * 309 / 375f);
        llContainer.getLayoutParams().width = width;
        llContainer.requestLayout();

        TextView title = view.findViewById(R.id.tv_title);
        title.setTypeface(FontManager.getSanomatMedium());
        TextView refundMoney = view.findViewById(R.id.tv_deposit_money);
        refundMoney.setTypeface(FontManager.getSanomatMedium());
        TextView desc = view.findViewById(R.id.tv_desc);
        desc.setTypeface(FontManager.getSanomatRegular());
        Button ok = view.findViewById(R.id.btn_ok);
        ok.setTypeface(FontManager.getSanomatMedium());

        refundMoney.setText(message);
        ok.setOnClickListener(this);
        return view;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                dismiss();
                break;
        }
    }
}
