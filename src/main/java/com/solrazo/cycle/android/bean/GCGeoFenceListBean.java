package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

import java.util.List;

/**
 * The region codes of the service area, whether it shows, and the text shown outside it.
 */
public class GCGeoFenceListBean extends GCBaseBean {

    private List<String> enclosures;
    private boolean visible;
    private String outsidePopup;

    public List<String> getEnclosures() {
        return enclosures;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getOutsidePopup() {
        return outsidePopup;
    }
}
