/*
 * Reports the user's state with a fixed scene of 2 and the needHelp flag, optionally nesting a
 * push message id. Flags are REQUEST_FLAG_TOKENTIMEOUT_BROADCAST and the response bean is
 * GCUseStateBean.
 */
package com.solrazo.cycle.android.request;

import android.text.TextUtils;

import com.solrazo.cycle.android.bean.GCUseStateBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserStateRequest extends RequestParams {
    private boolean needHelp;
    private String pushMsgId;

    public UserStateRequest(boolean needHelp,String pushMsgId) {
        this.needHelp = needHelp;
        this.flags = REQUEST_FLAG_TOKENTIMEOUT_BROADCAST;
        this.pushMsgId = pushMsgId;
    }

    @Override
    protected Class<? extends GCBaseBean> getBeanClass() {
        return GCUseStateBean.class;
    }

    @Override
    public String getPath() {
        return AppConfig.baseUrl+"/MKcore/user/state";
    }

    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> params = new HashMap<>();
        // scene has no constructor parameter and is always sent as 2.
        params.put("scene", 2);
        params.put("needHelp", needHelp);
        if(!TextUtils.isEmpty(pushMsgId)){
            // pushInfo is a nested JSON object, not a flat key: pushMsgId "m1" gives
            // pushInfo={"pushMsgId":"m1"}. An empty or null id leaves pushInfo out entirely.
            Map<String, String> info=new HashMap<>();
            info.put("pushMsgId",pushMsgId);
            params.put("pushInfo",new JSONObject(info));
        }
        return params;
    }

}
