/*
 * Abstract description of one API call that subclasses fill in: path, request body and optional
 * hooks for validation, parsing, files and the ApiRequest class to use. ApiRequest and
 * RequestManager read these hooks while sending and answering. buildParams supplies the common
 * fields placed around the body, and extractData and extractMeta pull the data object and tm value
 * from a successful reply. flags selects which failures show toasts or trigger the token-timeout
 * broadcast.
 */
package com.solrazo.cycle.android.libcommon.net.api;

import android.os.Build;

import com.solrazo.cycle.android.libcommon.AppContextHolder;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.utils.SystemVersion;
import com.solrazo.cycle.android.libcommon.utils.VersionUtils;
import com.solrazo.cycle.android.location.NavigationHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public abstract class RequestParams {
    /**
     * Bit flags tested with & against flags; a subclass can clear a bit to silence that toast or
     * broadcast.
     */
    public static final int REQUEST_FLAG_INVALIDDATA_TOAST = 0x00000040;
    public static final int REQUEST_FLAG_TOKENTIMEOUT_BROADCAST = 0x00000020;
    public static final int REQUEST_FLAG_SERVERERROR_TOAST = 0x00000010;
    public static final int REQUEST_FLAG_NONETWORK_TOAST = 0x00000008;
    public static final int REQUEST_FLAG_NETWORKERROR_TOAST = 0x00000004;
    public static final int REQUEST_FLAG_INVALIDPARAMS_TOAST = 0x00000002;

    /**
     * 254 is binary 11111110, so every flag above is on by default; for example 254 & 0x40 is
     * 0x40, so invalid data is toasted.
     */
    protected int flags = 254;

    private ResponseListener listener;

    public abstract String getPath();

    public abstract Map<String, Object> getBody();

    /**
     * Consulted only when getBeanClass returns null; replies are then parsed into this map type.
     */
    public Type getResponseType() {
        return null;
    }

    /**
     * When non-null, takes precedence over getResponseType and is parsed by
     * ApiRequest.parseResponse.
     */
    protected Class<? extends GCBaseBean> getBeanClass() {
        return null;
    }

    /**
     * Instantiated reflectively by ApiRequest.sendRequest, so a class returned here needs a public
     * no-argument constructor.
     */
    protected Class<? extends ApiRequest> getApiRequestClass() {
        return ApiRequest.class;
    }

    protected boolean allowEmptyResponse() {
        return false;
    }

    protected boolean isValid() {
        return true;
    }

    protected int getVersion() {
        return 1;
    }

    protected Map<String, Object> buildParams() {
        Map<String, Object> params = new HashMap<>();
        // Comma-separated: formatted version code, DEBUG or PLAYSTORE by debug mode, the literal
        // 1, OS version, then board and model joined by a space.
        params.put("clientInfo", VersionUtils.getFormattedVersionCode(AppContextHolder.getContext()) + "," + (AppConfig.debugMode ? "DEBUG" : "PLAYSTORE") + "," + 1 + "," + SystemVersion.getFormattedOsVersion() + "," + Build.BOARD + " " + Build.MODEL);
        params.put("token", UserInfoManager.getInstance().getUserInfo().getToken());
        params.put("version", getVersion()); //接口的版本号

        params.put("lang", Locale.getDefault().getLanguage()); //app的语言
        params.put("con", NavigationHelper.INSTANCE.getCountryCode()); //位置国家 code
        params.put("city", NavigationHelper.INSTANCE.getCityCode()); //位置城市 code
        params.put("cityId", NavigationHelper.INSTANCE.getMode());

        return params;
    }

    public ResponseListener getListener() {
        return listener;
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public int getFlags() {
        return flags;
    }

    public String extractData(JSONObject json) {
        try {
            // A data field that is an array or scalar makes getJSONObject throw, and the null
            // returned is handled like a missing field.
            if (json.has("data")) {
                return json.getJSONObject("data").toString();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Map<String, Object> extractMeta(JSONObject json) {
        try {
            Map<String, Object> meta = new HashMap<>();
            // tm is read as a double; with no tm, or a non-numeric one, the meta map is empty.
            if (json.has("tm")) {
                meta.put("tm", json.getDouble("tm"));
            }
            return meta;
        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    public List<byte[]> getFiles() {
        // A non-empty list switches RequestManager to a multipart upload.
        return null;
    }
}
