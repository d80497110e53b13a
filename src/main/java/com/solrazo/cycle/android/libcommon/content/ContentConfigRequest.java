/*
 * Request for the text configuration that ContentConfigManager.fetchConfig sends. Its reply is
 * parsed into a GCTextConfigsBean, and it carries no body parameters.
 */
package com.solrazo.cycle.android.libcommon.content;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.bean.GCTextConfigsBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.Map;

public class ContentConfigRequest extends RequestParams {

    public ContentConfigRequest() {
        flags = 0;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl + "/MKcore/configs/contentConfigs";
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCTextConfigsBean.class;
    }

    @Override
    public Map<String, Object> getBody() {
        return null;
    }
}
