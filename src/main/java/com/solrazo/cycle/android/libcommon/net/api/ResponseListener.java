package com.solrazo.cycle.android.libcommon.net.api;

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

import java.util.Map;

/**
 * 返回结果监听器
 */
public class ResponseListener {
    /**
     * 网络错误或者服务器错误
     */
    public void onError(int errorCode, String message) {

    }

    /**
     * 使用GCBaseBean解析数据
     */
    public void onBeanSuccess(GCBaseBean results) {

    }

    /**
     * 使用GCBaseBean解析数据；同时 return Meta data
     */
    public void onBeanSuccessWithMeta(GCBaseBean results, Map<String, ?> meta) {

    }

    /**
     * 直接返回Map<String, ?>，设置了responseType时使用
     */
    public void onMapSuccess(Map<String, ?> results) {

    }

    /**
     * 直接返回Map<String, String>，未设置responseType时使用; 同时 return Meta data
     */
    public void onRawMapSuccessWithMeta(Map<String, String> results, Map<String, ?> meta) {

    }

    /**
     * 直接返回Map<String, String>，未设置responseType时使用
     */
    public void onRawMapSuccess(Map<String, String> results) {

    }

    /**
     * 直接返回Map<String, ?>，设置了responseType时使用; 同时 return Meta data
     */
    public void onMapSuccessWithMeta(Map<String, ?> results, Map<String, ?> meta) {

    }
}
