/*
 * Turns deposit history records into list rows; each GCDepositBean fills in an amount, a formatted
 * date and a name. The load-more base adapter calls onCreateItemViewHolder and onBindItem. These
 * hand off to the protected inflateViewHolder and bindItem, which a subclass can override.
 */
package com.solrazo.cycle.android.modules.deposit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrazo.cycle.android.activity.LoadMoreWrapperAdapter;
import com.solrazo.cycle.android.bean.GCDepositBean;
import com.solrazo.cycle.android.libcommon.utils.FontManager;
import com.solrazo.cycle.android.libcommon.utils.TimeUtils;
import com.solrazo.wheels.R;

public class DepositAdapter extends LoadMoreWrapperAdapter {

    /**
     * Looks up the three text views and sets their fonts once per holder, so binding only has to
     * change text.
     */
    static class DepositViewHolder extends WrapperViewHolder {
        TextView priceView;
        TextView timeView;
        TextView actionView;

        public DepositViewHolder(View itemView) {
            super(itemView);
            priceView = findView(R.id.tv_price);
            timeView = findView(R.id.tv_time);
            actionView = findView(R.id.tv_action);
            priceView.setTypeface(FontManager.getSanomatRegular());
            timeView.setTypeface(FontManager.getSanomatLight());
            actionView.setTypeface(FontManager.getSanomatRegular());
        }
    }

    @Override protected void onBindItem(WrapperViewHolder holder, int position) {
        // The cast holds because item holders come from inflateViewHolder, which returns
        // DepositViewHolder.
        bindItem((DepositViewHolder) holder, position);
    }

    @Override protected WrapperViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    protected DepositViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deposit, parent, false);
        return new DepositViewHolder(itemView);
    }

    protected void bindItem(DepositViewHolder holder, int position) {
        // The adapter's items must all be GCDepositBean.
        GCDepositBean bean = (GCDepositBean) getItem(position);
        // For example, currency "EUR" and price "49.00" give "EUR 49.00".
        holder.priceView.setText(String.format("%s %s", bean.getCurrency(), bean.getPrice()));
        holder.timeView.setText(TimeUtils.formatDate(bean.getTime()));
        holder.actionView.setText(bean.getName());
    }
}
