package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

/**
 * The rider's state: its type, the current order and the scooter in use, when there are ones.
 */
public class GCUseStateBean extends GCBaseBean {

    private int type;
    private GCOrderBean info;
    private GCBikeBean bike;

    public int getType() {
        return type;
    }

    public GCOrderBean getInfo() {
        return info;
    }

    public GCBikeBean getBike() {
        return bike;
    }
}
