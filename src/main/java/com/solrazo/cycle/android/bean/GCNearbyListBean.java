package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

import java.util.List;

/**
 * The parking spots near a point.
 */
public class GCNearbyListBean extends GCBaseBean {

    private List<GCParkBean> parks;

    public List<GCParkBean> getParks() {
        return parks;
    }
}
