/*
 * A confirmation dialog shown before a deposit refund. The refund button calls the RefundListener
 * and closes the dialog; cancel only closes it. The listener is kept only in a field set through
 * setListener before show, and confirmRefund does nothing while it is null.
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

public class DepositRequestDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Package-private; DepositActivity implements it to send the refund request.
     */
    interface RefundListener {
        void onRefundRequested();
    }

    private RefundListener listener;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is shown, so it is done
        // first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_deposit_request, container);

        View clContainer = view.findViewById(R.id.cl_container);
        // Scales the card to 329/375 of the screen width. For example, a screen 1080 wide gives
        // 1080 × 329 / 375 = 947.52, which truncates to 947.
        int width = (int) (DensityUtils.getScreenWidth(getActivity()) * 329 / 375f);
        clContainer.getLayoutParams().width = width;
        clContainer.requestLayout();

        TextView title = view.findViewById(R.id.tv_title);
        title.setTypeface(FontManager.getSanomatMedium());
        TextView desc = view.findViewById(R.id.tv_desc);
        desc.setTypeface(FontManager.getSanomatRegular());

        Button refund = view.findViewById(R.id.btn_refund);
        refund.setTypeface(FontManager.getSanomatMedium());
        Button cancel = view.findViewById(R.id.btn_cancel);
        cancel.setTypeface(FontManager.getSanomatMedium());

        refund.setOnClickListener(this);
        cancel.setOnClickListener(this);
        return view;
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_refund:
                // The listener runs before dismiss, so the refund request starts while the dialog
                // is still attached.
                confirmRefund();
                dismiss();
                break;

            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    private void confirmRefund() {
        if (listener != null) {
            listener.onRefundRequested();
        }
    }

    public void setListener(RefundListener listener) {
        this.listener = listener;
    }
}
