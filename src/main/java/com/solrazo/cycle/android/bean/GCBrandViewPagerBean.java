/*
 * Pairs two int identifiers, srcId and stringId, in one GCBaseBean; the constructor takes both,
 * and each has a getter and a setter that replace the stored value.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

public class GCBrandViewPagerBean extends GCBaseBean {

    private int srcId;
    private int stringId;

    /**
     * Neither argument is checked, so zero, negative or any other int is stored exactly as given.
     */
    public GCBrandViewPagerBean(int srcId, int stringId) {
        this.srcId = srcId;
        this.stringId = stringId;
    }


    public int getSrcId() {
        return srcId;
    }

    public void setSrcId(int srcId) {
        this.srcId = srcId;
    }

    public int getStringId() {
        return stringId;
    }

    public void setStringId(int stringId) {
        this.stringId = stringId;
    }

}
