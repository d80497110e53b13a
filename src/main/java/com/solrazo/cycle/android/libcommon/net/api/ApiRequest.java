/*
 * Turns a RequestParams into a queued network call and supplies hooks the queue reads back while
 * building and answering it. The static sendRequest checks connectivity, then
 * RequestParams.isValid, then reflectively creates the ApiRequest subclass the params name,
 * attaches the params and hands it to RequestManager, returning its identifier. On any failure it
 * returns null after an optional toast and a listener onError.
 */
package com.solrazo.cycle.android.libcommon.net.api;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.solrazo.cycle.android.libcommon.AppContextHolder;
import com.solrazo.cycle.android.libcommon.R;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.utils.NetworkUtils;
import com.solrazo.cycle.android.libcommon.utils.ToastUtils;

import java.util.Map;

public class ApiRequest {
    /**
     * Set by sendRequest right after construction; parseResponse and the request builders read it,
     * so an ApiRequest needs its params before it is enqueued.
     */
    protected RequestParams requestParams;

    public RequestParams getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    public static String send(RequestParams requestParams) {
        // Sends without a group, so the request can only be cancelled by its identifier.
        return ApiRequest.sendRequest(requestParams, null);
    }

    public static String sendRequest(RequestParams requestParams, String group) {
        // Connectivity is checked before validity, so invalid params on a device without network
        // report VOLLEY_ERROR_NO_NETWORK.
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
            if (AppConfig.debugMode) {
                Log.d(ApiRequest.class.getName(), "网络连接失败，请检查网络设置");
            }
            // Toasts are opt-in per flag bit; the listener, if set, is told either way.
            if ((requestParams.getFlags() & RequestParams.REQUEST_FLAG_NONETWORK_TOAST) != 0) {
                ToastUtils.showToast(R.string.tv_net_network_connection_failure);
            }
            if (requestParams.getListener() != null) {
                requestParams.getListener().onError(RequestManager.VOLLEY_ERROR_NO_NETWORK, AppContextHolder.getContext().getString(R.string.tv_net_network_connection_failure));
            }
            return null;
        }

        if (!requestParams.isValid()) {
            if (AppConfig.debugMode) {
                Log.d(ApiRequest.class.getName(), "参数不合法");
            }

            if ((requestParams.getFlags() & RequestParams.REQUEST_FLAG_INVALIDPARAMS_TOAST) != 0) {
                ToastUtils.showToast(R.string.tv_net_parameter_not_valid);
            }
            if (requestParams.getListener() != null) {
                requestParams.getListener().onError(RequestManager.VOLLEY_ERROR_INVALID_REQUEST, AppContextHolder.getContext().getString(R.string.tv_net_parameter_not_valid));
            }
            return null;
        } else {
            try {
                // Needs a public no-argument constructor; a missing one, or any exception while
                // enqueuing, lands in the catch and is reported as an invalid request.
                ApiRequest request = requestParams.getApiRequestClass().getConstructor().newInstance();
                request.setRequestParams(requestParams);
                return RequestManager.getInstance().enqueue(request, group);
            } catch (Exception e) {
                e.printStackTrace();
                if (AppConfig.debugMode) {
                    Log.d(ApiRequest.class.getName(), "参数不合法");
                }

                if ((requestParams.getFlags() & RequestParams.REQUEST_FLAG_INVALIDPARAMS_TOAST) != 0) {
                    ToastUtils.showToast(R.string.tv_net_parameter_not_valid);
                }
                if (requestParams.getListener() != null) {
                    requestParams.getListener().onError(RequestManager.VOLLEY_ERROR_INVALID_REQUEST, AppContextHolder.getContext().getString(R.string.tv_net_parameter_not_valid));
                }
                return null;
            }
        }
    }

    public static void cancelRequest(String identifier) {
        // A null or empty identifier, such as the null from a failed sendRequest, is ignored.
        if (!TextUtils.isEmpty(identifier)) {
            RequestManager.getInstance().cancel(identifier);
        }
    }

    public static void cancelRequestGroup(String group) {
        if (!TextUtils.isEmpty(group)) {
            RequestManager.getInstance().cancelGroup(group);
        }
    }

    /**
     * Used by RequestManager only when a bean class is set; a null return there counts as invalid
     * data unless allowEmptyResponse is true.
     */
    public GCBaseBean parseResponse(String data) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(data, requestParams.getBeanClass());
        } catch (Exception e) {
            e.printStackTrace();
            if (AppConfig.debugMode) {
                Log.d(ApiRequest.class.getName(), "Data解析出错");
            }
            return null;
        }
    }

    public int getMethod() {
        return Request.Method.POST;
    }

    /**
     * Null makes the builders send the standard data field; a non-null map is sent as the form
     * fields instead, without the common params or encryption.
     */
    public Map<String, String> getFormParams() {
        return null;
    }

}
