package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

import java.util.List;

/**
 * One page of rides; lastBeginTime is the cursor of the next page.
 */
public class GCOrderListBean extends GCBaseBean {

    private List<GCOrderBean> orderList;
    private double lastBeginTime;

    public List<GCOrderBean> getOrderList() {
        return orderList;
    }

    public double getLastBeginTime() {
        return lastBeginTime;
    }
}
