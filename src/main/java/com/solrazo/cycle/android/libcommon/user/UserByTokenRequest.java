/*
 * Describes the request that fetches the current user. It gives the path under AppConfig.baseUrl,
 * a null body, GCUserInfoBean as the class to parse the response into, and the flag
 * REQUEST_FLAG_TOKENTIMEOUT_BROADCAST.
 */
package com.solrazo.cycle.android.libcommon.user;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.Map;

public class UserByTokenRequest extends RequestParams {

    public UserByTokenRequest() {
        super();
        // flags is replaced rather than combined, so any flags set by the RequestParams
        // constructor are dropped.
        this.flags = REQUEST_FLAG_TOKENTIMEOUT_BROADCAST;
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        // The response is parsed as GCUserInfoBean, which is why UserInfoManager can cast the bean
        // it receives.
        return GCUserInfoBean.class;
    }

    /**
     * The API request URL.
     */
    @Override
    public String getPath() {
        return AppConfig.baseUrl + "/MKcore/user/getUserByToken";
    }

    @Override
    public Map<String, Object> getBody() {
        return null;
    }
}
