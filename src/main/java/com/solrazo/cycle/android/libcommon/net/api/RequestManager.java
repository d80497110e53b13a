/*
 * Singleton that owns the Volley queue, sends each ApiRequest and turns the server's JSON reply
 * into ResponseListener callbacks. enqueue builds a multipart or form request, adds it to the
 * queue and records it under a random identifier and optional group in three maps. The response
 * and error listeners remove that record when they finish, and cancel and cancelGroup remove it
 * early. Replies are decrypted outside debug mode, then routed by their errorCode field to success
 * parsing, token-timeout handling, the blacklist broadcast or a server error.
 */
package com.solrazo.cycle.android.libcommon.net.api;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrazo.cycle.android.libcommon.AppContextHolder;
import com.solrazo.cycle.android.libcommon.R;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.utils.CryptoUtils;
import com.solrazo.cycle.android.libcommon.utils.PrettyLogger;
import com.solrazo.cycle.android.libcommon.utils.ToastUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class RequestManager {
    public static String blackListAction = "BROADCAST_BLACK";
    /**
     * Client-side codes passed to ResponseListener.onError; server errors pass the server's own
     * errorCode, so a listener sees both kinds through the same argument.
     */
    public static final int VOLLEY_ERROR_NO_NETWORK = 3;
    public static final int VOLLEY_ERROR_HTTP_STATUS = 2;
    public static final int VOLLEY_ERROR_JSON_UNEXPECTED = 6;
    public static final int VOLLEY_ERROR_INVALID_REQUEST = 1;
    public static final int VOLLEY_ERROR_TOKEN_TIMEOUT = 5;

    /**
     * Server errorCode values; EC_TOKEN_TIMEOUT and the value after it, 2000 and 2001, are both
     * handled as an expired token.
     */
    public static final int EC_TOKEN_TIMEOUT = 2000;
    public static final int EC_BLACK_IN_LIST = 2008;

    /**
     * Created on the first getInstance call; the constructor needs the app context to read the
     * bundled certificate.
     */
    public static RequestManager instance;
    private RequestQueue queue; //请求队列
    /**
     * All three maps are keyed by the identifier enqueue returns and are updated together by
     * enqueue, cancel, cancelGroup and removeTracking.
     */
    private Map<String, Request<String>> requests; //存储请求
    private Map<String, ApiRequest> apiRequests; //存储api
    private Map<String, List<String>> requestGroups; //存储请求分组
    private RequestManager() {
        try {
            // Builds a TLS socket factory whose trust store holds only the bundled certificate, so
            // HTTPS succeeds only for server chains anchored at it.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // Certificate bundled as a raw resource
            InputStream caInput = new BufferedInputStream(AppContextHolder.getContext().getResources().openRawResource(R.raw.grabwheels));
            Certificate ca = cf.generateCertificate(caInput);
            caInput.close();

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty store, leaving the bundled certificate as the
            // only trust anchor.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);

            SSLSocketFactory sslFactory = sslContext.getSocketFactory();

            // NoCache keeps Volley from storing responses; the queue's worker threads start here.
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(null, sslFactory)));
            queue.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the certificate setup falls back to the default stack, which uses the
            // platform's trust store.
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }

        requests = new HashMap<>();
        apiRequests = new HashMap<>();
        requestGroups = new HashMap<>();
    }

    public static synchronized RequestManager getInstance() {
        // synchronized makes concurrent first calls create a single instance.
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public String enqueue(final ApiRequest apiRequest, final String group) {
        // Returned to the caller for cancel and used as the key in every tracking map.
        final String identifier = UUID.randomUUID().toString();
        final ApiRequest self = apiRequest;
        int method = apiRequest.getMethod();
        // The path is used as the full URL as given.
        String url = apiRequest.getRequestParams().getPath();
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Outside debug mode the whole body is decrypted before parsing; in debug mode it
                // is read as plaintext JSON, matching the X-Unencrypted header sent with the
                // request.
                if (!AppConfig.debugMode) {
                    s = CryptoUtils.decryptWithKey1(s);
                }
                if (AppConfig.debugMode) {
                    PrettyLogger.logPrettyJson("HttpResponse", self.getRequestParams().getPath(), s);
                }
                try {
                    JSONObject json = new JSONObject(s);
                    // Routing: 0 is success, 2000 or 2001 token timeout, 2008 blacklist, anything
                    // else a server error; a missing errorCode throws and ends in the catch as
                    // invalid data.
                    if (json.getInt("errorCode") == 0) {
                        String data = self.getRequestParams().extractData(json);

                        // A bean class wins over a response type; with neither, the data object is
                        // read as Map<String, String>. Each success calls the plain callback, then
                        // the WithMeta one with extractMeta's map.
                        if (self.getRequestParams().getBeanClass() == null) { //如果没有传beanclass，判断是否传了responseType
                            if (self.getRequestParams().getResponseType() == null) { //没有传responseType，按Map<String, String>解析
                                // A missing or non-object data field is a success with null only
                                // when allowEmptyResponse is true; otherwise Gson gets null,
                                // returns null and the call fails as invalid data.
                                if (data == null && self.getRequestParams().allowEmptyResponse()) {
                                    if (self.getRequestParams().getListener() != null) {
                                        self.getRequestParams().getListener().onRawMapSuccess(null);
                                        self.getRequestParams().getListener().onRawMapSuccessWithMeta(null, self.getRequestParams().extractMeta(json));
                                    }
                                } else {
                                    Map<String, String> results = new Gson().fromJson(data, new TypeToken<Map<String, String>>() {
                                    }.getType());
                                    if (results != null) {
                                        if (self.getRequestParams().getListener() != null) {
                                            self.getRequestParams().getListener().onRawMapSuccess(results);
                                            self.getRequestParams().getListener().onRawMapSuccessWithMeta(results, self.getRequestParams().extractMeta(json));
                                        }
                                    } else {
                                        if ((self.getRequestParams().getFlags() & RequestParams.REQUEST_FLAG_INVALIDDATA_TOAST) != 0) {
                                            ToastUtils.showToast(R.string.tv_net_invalid_data);
                                        }
                                        if (self.getRequestParams().getListener() != null) {
                                            self.getRequestParams().getListener().onError(VOLLEY_ERROR_JSON_UNEXPECTED, AppContextHolder.getContext().getString(R.string.tv_net_invalid_data));
                                        }
                                    }
                                }
                            } else {
                                //null允许一个空对象为正确
                                if (data == null && self.getRequestParams().allowEmptyResponse()) {
                                    if (self.getRequestParams().getListener() != null) {
                                        self.getRequestParams().getListener().onMapSuccess(null);
                                        self.getRequestParams().getListener().onMapSuccessWithMeta(null, self.requestParams.extractMeta(json));
                                    }
                                } else {
                                    // getResponseType is expected to describe a map; a type
                                    // producing another object fails the assignment and ends in
                                    // the catch as invalid data.
                                    Map<String, Object> map = new Gson().fromJson(data, self.requestParams.getResponseType());
                                    if (map == null && !self.getRequestParams().allowEmptyResponse()) {
                                        if ((self.getRequestParams().getFlags() & RequestParams.REQUEST_FLAG_INVALIDDATA_TOAST) != 0) {
                                            ToastUtils.showToast(R.string.tv_net_invalid_data);
                                        }
                                        if (self.getRequestParams().getListener() != null) {
                                            self.getRequestParams().getListener().onError(VOLLEY_ERROR_JSON_UNEXPECTED, AppContextHolder.getContext().getString(R.string.tv_net_invalid_data));
                                        }
                                    } else {
                                        if (self.getRequestParams().getListener() != null) {
                                            self.getRequestParams().getListener().onMapSuccess(map);
                                            self.getRequestParams().getListener().onMapSuccessWithMeta(map, self.requestParams.extractMeta(json));
                                        }
                                    }
                                }

                            }
                        } else { //使用了GCBaseBean解析了json对象
                            if (data == null && self.getRequestParams().allowEmptyResponse()) {
                                if (self.getRequestParams().getListener() != null) {
                                    self.getRequestParams().getListener().onBeanSuccess(null);
                                    self.getRequestParams().getListener().onBeanSuccessWithMeta(null, self.requestParams.extractMeta(json));
                                }
                            } else {
                                // parseResponse may be overridden by the ApiRequest subclass; its
                                // null return is an error unless empty responses are allowed.
                                GCBaseBean results = self.parseResponse(data);
                                if (results == null && !self.getRequestParams().allowEmptyResponse()) {
                                    if ((self.getRequestParams().getFlags() & RequestParams.REQUEST_FLAG_INVALIDDATA_TOAST) != 0) {
                                        ToastUtils.showToast(R.string.tv_net_invalid_data);
                                    }
                                    if (self.getRequestParams().getListener() != null) {
                                        self.getRequestParams().getListener().onError(VOLLEY_ERROR_JSON_UNEXPECTED, AppContextHolder.getContext().getString(R.string.tv_net_invalid_data));
                                    }
                                } else {
                                    if (self.getRequestParams().getListener() != null) {
                                        self.getRequestParams().getListener().onBeanSuccess(results);
                                        self.getRequestParams().getListener().onBeanSuccessWithMeta(results, self.requestParams.extractMeta(json));
                                    }
                                }
                            }
                        }
                    } else if (json.getInt("errorCode") == EC_TOKEN_TIMEOUT || json.getInt("errorCode") == EC_TOKEN_TIMEOUT + 1) {
                        // The session is cleared and the local broadcast sent only when the flag
                        // bit is set; the listener is told in either case.
                        if ((self.getRequestParams().getFlags() & RequestParams.REQUEST_FLAG_TOKENTIMEOUT_BROADCAST) != 0) {
                            Intent intent = new Intent("com.pridatro.cycle.userinfo.update");
                            intent.putExtra("token_timeout", true);
                            UserInfoManager.getInstance().clearUserInfo();
                            LocalBroadcastManager.getInstance(AppContextHolder.getContext()).sendBroadcast(intent);
                        }
                        if (self.getRequestParams().getListener() != null) {
                            self.getRequestParams().getListener().onError(RequestManager.VOLLEY_ERROR_TOKEN_TIMEOUT, json.getString("errorMsg"));
                        }
                    } else if (json.getInt("errorCode") == EC_BLACK_IN_LIST) {
                        // A blacklisted account is reported only through this local broadcast
                        // carrying the server message; no toast is shown and the listener gets no
                        // callback.
                        Intent intent = new Intent(blackListAction);
                        intent.putExtra("errorMsg", json.getString("errorMsg"));
                        LocalBroadcastManager.getInstance(AppContextHolder.getContext()).sendBroadcast(intent);
                    } else {
                        if ((self.getRequestParams().getFlags() & RequestParams.REQUEST_FLAG_SERVERERROR_TOAST) != 0) {
                            try {
                                // A numeric t above 5 selects the long toast; a non-numeric t
                                // throws and the short toast is used instead.
                                if (json.has("t") && json.getInt("t") > 5) {
                                    ToastUtils.showLongToast(json.getString("errorMsg"));
                                } else {
                                    ToastUtils.showToast(json.getString("errorMsg"));
                                }
                            } catch (Exception e) {
                                ToastUtils.showToast(json.getString("errorMsg"));
                            }
                        }
                        if (self.getRequestParams().getListener() != null) {
                            // The server's own errorCode and errorMsg are passed through.
                            self.getRequestParams().getListener().onError(json.getInt("errorCode"), json.getString("errorMsg"));

                        }
                    }
                } catch (Exception e) {
                    // Reached when the decrypted text is not JSON, when errorCode or errorMsg is
                    // missing, or when a listener callback throws, in which case that listener
                    // also receives onError.
                    if ((self.getRequestParams().getFlags() & RequestParams.REQUEST_FLAG_INVALIDDATA_TOAST) != 0) {
                        ToastUtils.showToast(R.string.tv_net_invalid_data);
                    }
                    if (self.getRequestParams().getListener() != null) {
                        self.getRequestParams().getListener().onError(VOLLEY_ERROR_JSON_UNEXPECTED, AppContextHolder.getContext().getString(R.string.tv_net_invalid_data));
                    }
                    e.printStackTrace();
                }
                // Runs after every outcome of the reply, including the catch.
                removeTracking(identifier, group);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every Volley error, including timeouts and HTTP error statuses, is reported as
                // VOLLEY_ERROR_HTTP_STATUS with the connection-failure text.
                if ((self.getRequestParams().getFlags() & RequestParams.REQUEST_FLAG_NETWORKERROR_TOAST) != 0) {
                    ToastUtils.showToast(R.string.tv_net_network_connection_failure);
                }
                if (self.getRequestParams().getListener() != null) {
                    self.getRequestParams().getListener().onError(RequestManager.VOLLEY_ERROR_HTTP_STATUS, AppContextHolder.getContext().getString(R.string.tv_net_network_connection_failure));

                }
                removeTracking(identifier, group);
            }
        };

        Request<String> request;
        // Any file makes the whole call multipart, with the params carried as a form part instead
        // of a url-encoded field.
        if (apiRequest.requestParams.getFiles() != null && apiRequest.requestParams.getFiles().size() > 0) {
             request = new MultipartRequest(method, url, responseListener, errorListener, apiRequest) {
                 @Override
                 public Map<String, String> getHeaders() {
                     Map<String, String> data = new HashMap<>();
                     if (AppConfig.debugMode) {
                         data.put("X-Unencrypted", "true");
                     } else {
                         data.put("X-Unencrypted", "false");
                     }
                     return data;
                 }
             };
        } else {
            request = new StringRequest(method, url, responseListener, errorListener) {
                @Override
                protected Map<String, String> getParams() {
                    // Called by Volley when it builds the body; an ApiRequest with its own form
                    // params skips the common params and encryption.
                    Map<String, String> formParams = self.getFormParams();
                    if (formParams != null) {
                        return formParams;
                    }
                    // For example a body of {"id":5} yields the common params plus
                    // "data":{"id":5}, and that JSON text, encrypted outside debug mode, becomes
                    // the single form field data.
                    JSONObject params = new JSONObject(self.getRequestParams().buildParams());
                    if (self.getRequestParams().getBody() != null) {
                        JSONObject bodyObject = new JSONObject(self.getRequestParams().getBody());
                        try {
                            params.put("data", bodyObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Map<String, String> paramsMap = new HashMap<>();
                    if (AppConfig.debugMode) {
                        PrettyLogger.logPrettyJson("HttpRequest", self.getRequestParams().getPath(), params.toString());
                    }
                    String data = params.toString();
                    paramsMap.put("data", AppConfig.debugMode ? data : CryptoUtils.encryptWithKey1(data));
                    return paramsMap;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> data = new HashMap<>();
                    if (AppConfig.debugMode) {
                        data.put("X-Unencrypted", "true");
                    } else {
                        data.put("X-Unencrypted", "false");
                    }
                    return data;
                }
            };
        }
        //设置超时时间以及重试次数
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        request.setShouldCache(false);
        queue.add(request);
        //加入追踪队列
        apiRequests.put(identifier, apiRequest);
        requests.put(identifier, request);
        //加入分组
        if (group != null ) {
            // A group's identifier list is created on first use and grows as requests join;
            // cancelGroup drops the whole list.
            if (requestGroups.containsKey(group)) {
                requestGroups.get(group).add(identifier);
            } else {
                requestGroups.put(group, new ArrayList<String>());
                requestGroups.get(group).add(identifier);
            }
        }

        return identifier;
    }

    public void cancel(String identifier) {
        // Volley delivers neither listener for a cancelled request, so removeTracking will not run
        // for it and the entry is dropped here.
        if (requests.containsKey(identifier)) {
            requests.get(identifier).cancel();
            requests.remove(identifier);
        }
        if (apiRequests.containsKey(identifier)) {
            apiRequests.remove(identifier);
        }
        // Only the first group holding the identifier is updated; enqueue puts each identifier in
        // at most one group.
        for (String key : requestGroups.keySet()) {
            if (requestGroups.get(key).contains(identifier)) {
                requestGroups.get(key).remove(identifier);
                break;
            }
        }
    }

    public void cancelGroup(String group) {
        if (requestGroups.containsKey(group)) {
            // Every request of the group is cancelled and untracked, then the group itself is
            // removed.
            for (String identifier : requestGroups.get(group)) {
                if (requests.containsKey(identifier)) {
                    requests.get(identifier).cancel();
                    requests.remove(identifier);
                }
                if (apiRequests.containsKey(identifier)) {
                    apiRequests.remove(identifier);
                }
            }
            requestGroups.remove(group);
        }
    }

    private void removeTracking(String identifier, String group) {
        if (apiRequests.containsKey(identifier)) {
            apiRequests.remove(identifier);
        }
        if (requests.containsKey(identifier)) {
            requests.remove(identifier);
        }
        // The identifier leaves its group list, but an emptied list stays in requestGroups until
        // cancelGroup removes it.
        if (group != null && requestGroups.containsKey(group) && requestGroups.get(group).contains(identifier)) {
            requestGroups.get(group).remove(identifier);
        }
    }
}
