package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

import java.util.List;

/**
 * One page of deposits; lastTime is the cursor of the next page.
 */
public class GCDepositListBean extends GCBaseBean {

    private List<GCDepositBean> transactionList;
    private double lastTime;

    public List<GCDepositBean> getTransactionList() {
        return transactionList;
    }

    public double getLastTime() {
        return lastTime;
    }
}
