/*
 * Binds GCTransactionBean items to item_transaction rows showing price with currency, formatted
 * time and name. The two overrides hand row creation and binding from LoadMoreWrapperAdapter to
 * this class's own methods.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrazo.cycle.android.activity.LoadMoreWrapperAdapter;
import com.solrazo.cycle.android.bean.GCTransactionBean;
import com.solrazo.cycle.android.libcommon.utils.FontManager;
import com.solrazo.cycle.android.libcommon.utils.TimeUtils;
import com.solrazo.wheels.R;

public class TransactionAdapter extends LoadMoreWrapperAdapter {

  @Override
  protected void onBindItem(WrapperViewHolder holder, int position) {
    bindTransactionItem((TransactionViewHolder) holder, position);
  }

  @Override
  protected WrapperViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  /**
   * viewType is ignored, so every data row uses the same layout. attachToRoot is false because
   * RecyclerView adds the view itself.
   */
  protected TransactionViewHolder inflateViewHolder(ViewGroup parent, final int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction, parent, false);
    return new TransactionViewHolder(view);
  }

  protected void bindTransactionItem(TransactionViewHolder holder, int position) {
    GCTransactionBean bean = (GCTransactionBean) getItem(position);
    // Currency and price are joined with one space, so "USD" and "2.50" show as "USD 2.50".
    holder.priceText.setText(String.format("%s %s", bean.getCurrency(), bean.getPrice()));
    holder.timeText.setText(TimeUtils.formatDate(bean.getTime()));
    holder.nameText.setText(bean.getName());
  }

  static class TransactionViewHolder extends WrapperViewHolder {
    TextView priceText;
    TextView timeText;
    TextView nameText;

    /**
     * Typefaces are set once per holder rather than on each bind, since recycled views keep them.
     */
    public TransactionViewHolder(View itemView) {
      super(itemView);
      priceText = findView(R.id.tv_price);
      timeText = findView(R.id.tv_time);
      nameText = findView(R.id.tv_name);

      priceText.setTypeface(FontManager.getSanomatRegular());
      timeText.setTypeface(FontManager.getSanomatLight());
      nameText.setTypeface(FontManager.getSanomatRegular());
    }
  }
}
