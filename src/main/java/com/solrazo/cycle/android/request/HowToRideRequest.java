package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.bean.GCHowToRideTextBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.Map;

/**
 * Fetches the how-to-ride texts, parsed as GCHowToRideTextBean, in the background at start-up.
 * The request takes no parameters; an empty reply is allowed.
 */
public class HowToRideRequest extends RequestParams {
    public HowToRideRequest() {
        this.flags = 0;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl + "/MKcore/configs/howToRide";
    }

    @Override
    public Map<String, Object> getBody() {
        return null;
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCHowToRideTextBean.class;
    }

    @Override
    protected boolean allowEmptyResponse() {
        return true;
    }
}
