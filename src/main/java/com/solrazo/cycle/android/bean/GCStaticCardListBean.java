/*
 * Wraps a list of GCStaticCardBean items; the list starts empty, so getCards is non-null until
 * setCards stores another reference, null included.
 */
package com.solrazo.cycle.android.bean;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

import java.util.ArrayList;
import java.util.List;

public class GCStaticCardListBean extends GCBaseBean {

    private List<GCStaticCardBean> cards = new ArrayList<>();

    public List<GCStaticCardBean> getCards() {
        return cards;
    }

    public void setCards(List<GCStaticCardBean> cards) {
        this.cards = cards;
    }
}
