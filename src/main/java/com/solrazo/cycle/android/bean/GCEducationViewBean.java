package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

/**
 * One page of the how-to-ride guide: its animation and caption.
 */
public class GCEducationViewBean extends GCBaseBean {

    private int resId;
    private String caption;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getCaption() {
        return caption;
    }
}
