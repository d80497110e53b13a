/*
 * Lists past rides inside LoadMoreWrapperAdapter, showing each order's start time, distance in
 * kilometres and duration in rounded-up minutes. Rows turn red when the order or its fine is
 * unpaid. Each row's position is stored as a tag at bind time, and the click handler set at
 * creation reads it back to report the order id to the listener.
 */
package com.solrazo.cycle.android.modules.usercenter.myrides.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrazo.cycle.android.GCApplication;
import com.solrazo.cycle.android.activity.LoadMoreWrapperAdapter;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.libcommon.utils.FontManager;
import com.solrazo.cycle.android.libcommon.utils.TimeUtils;
import com.solrazo.wheels.R;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class JourneyAdapter extends LoadMoreWrapperAdapter {
    public interface JourneyClickListener{
        void onItemClick(Long id);
    }
    /**
     * Receives the order id when a row holding a GCOrderBean is tapped.
     */
    private JourneyAdapter.JourneyClickListener listener;

    public JourneyAdapter(JourneyAdapter.JourneyClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected JourneyAdapter.JourneyViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createJourneyViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItem(WrapperViewHolder holder, int position) {
        bindJourneyViewHolder((JourneyViewHolder)holder, position);
    }

    protected JourneyViewHolder createJourneyViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_journey,
                parent, false);
        JourneyViewHolder holder = new JourneyViewHolder(view);
        // Set once per holder; the position comes from the tag bound later, so a recycled row
        // reports the order it now shows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer position = (Integer)v.getTag();
                if(getItem(position) instanceof GCOrderBean)
                listener.onItemClick(((GCOrderBean)getItem(position)).getId());
            }
        });
        return holder;
    }

    protected void bindJourneyViewHolder(JourneyViewHolder holder, int pos) {
        GCOrderBean order = (GCOrderBean)getItem(pos);
        holder.container.setTag(pos);
        holder.timeView.setText(TimeUtils.formatDate(order.getBeginTime()));
        // 转换千米
        double kilometres = order.getDistance() / 1000;
        NumberFormat formatter = NumberFormat.getNumberInstance();
        // At most one decimal, always rounded up: 1.21 km shows as 1.3, while 2 km shows as 2.
        // Separators follow the default locale.
        formatter.setMaximumFractionDigits(1);
        formatter.setRoundingMode(RoundingMode.UP);
        holder.distanceView.setText(String.format(GCApplication.getInstance().getString(R.string.skm), formatter.format(kilometres)));
        // 转换分钟，并向上取整
        int minutes = (int) Math.ceil(order.getUseTime() / 60D);
        holder.durationView.setText(String.format(GCApplication.getInstance().getString(R.string.smin), minutes));
        // Every bind sets all three colours in both branches, so a reused row never keeps another
        // order's colour.
        if(order.getStatus() == 2 || order.getFineStatus() == 2 || order.getFineStatus() == 3 ){
            holder.timeView.setTextColor(Color.parseColor("#ee6352"));
            holder.distanceView.setTextColor(Color.parseColor("#ee6352"));
            holder.durationView.setTextColor(Color.parseColor("#ee6352"));
        } else {
            // a recycled row may have been an unpaid one
            holder.timeView.setTextColor(Color.parseColor("#4a4a4a"));
            holder.distanceView.setTextColor(Color.parseColor("#9b9b9b"));
            holder.durationView.setTextColor(Color.parseColor("#9b9b9b"));
        }
    }

    /**
     * Caches the row's views; typefaces are applied once here, and only to views the layout
     * actually contains.
     */
    static class JourneyViewHolder extends WrapperViewHolder {
        LinearLayout container;
        TextView timeView;
        TextView durationView;
        TextView distanceView;

        public JourneyViewHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.linearlayout);
            timeView = (TextView) v.findViewById(R.id.time_tv);
            durationView = (TextView) v.findViewById(R.id.duration_tv);
            distanceView = (TextView) v.findViewById(R.id.distance_tv);
            if (timeView != null) {
                timeView.setTypeface(FontManager.getSanomatRegular());
            }
            if (durationView != null) {
                durationView.setTypeface(FontManager.getSanomatRegular());
            }
            if (distanceView != null) {
                distanceView.setTypeface(FontManager.getSanomatRegular());
            }
        }
    }
}
