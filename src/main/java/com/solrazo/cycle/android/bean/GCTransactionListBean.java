package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

import java.util.List;

/**
 * One page of transactions; lastTime is the cursor of the next page.
 */
public class GCTransactionListBean extends GCBaseBean {

    private List<GCTransactionBean> transactionList;
    private double lastTime;

    public List<GCTransactionBean> getTransactionList() {
        return transactionList;
    }

    public double getLastTime() {
        return lastTime;
    }
}
