/*
 * Fetches the ride-safely configuration with a null body and inherited flags, naming
 * GCUseRideSafeBean as the response bean.
 */
package com.solrazo.cycle.android.request;

import com.solrazo.cycle.android.bean.GCUseRideSafeBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.Map;

public class RideSafeConfigRequest extends RequestParams {
    @Override
    public String getPath() {
        return AppConfig.baseUrl + "/MKcore/configs/rideSafely";
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCUseRideSafeBean.class;
    }

    @Override
    public Map<String, Object> getBody() {
        // Nothing is sent: the path alone selects the config, and null is returned rather than an
        // empty map.
        return null;
    }
}
