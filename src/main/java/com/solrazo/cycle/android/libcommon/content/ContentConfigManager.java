/*
 * Holds one shared text configuration bean. The constructor loads it from SharedPreferences as
 * encrypted JSON, fetchConfig replaces it with a server reply and saves it back encrypted, and
 * getConfig hands out copies. Any missing, empty or unreadable stored value leaves an empty bean,
 * so after initialize the held config is never null. initialize must run before getInstance.
 */
package com.solrazo.cycle.android.libcommon.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solrazo.cycle.android.libcommon.AppContextHolder;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.bean.GCTextConfigsBean;
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest;
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener;
import com.solrazo.cycle.android.libcommon.utils.CryptoUtils;

public class ContentConfigManager {
    private static ContentConfigManager instance = null;
    /**
     * Static and shared; fetchConfig replaces it and getConfig copies it.
     */
    private static GCTextConfigsBean config = null;
    private ContentConfigManager(Context context) {
        // The context is used only here and is not kept; saveConfig gets its context from
        // AppContextHolder.
        SharedPreferences sp = context.getSharedPreferences(ContentConfigManager.class.getName(), Context.MODE_PRIVATE);
        String configJson = sp.getString(GCTextConfigsBean.class.getName(), null);
        if (TextUtils.isEmpty(configJson)) {
            config = new GCTextConfigsBean();
        } else {
            try {
                // The stored string is decrypted before parsing. A JSON "null" makes fromJson
                // return null, which the next check turns into an empty bean.
                config = new Gson().fromJson(CryptoUtils.decryptWithKey2(configJson), GCTextConfigsBean.class);
                if (config == null) {
                    config = new GCTextConfigsBean();
                }
            } catch (Exception e) {
                e.printStackTrace();
                config = new GCTextConfigsBean();
            }
        }
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new ContentConfigManager(context);
        }
    }

    public static synchronized ContentConfigManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(ContentConfigManager.class.getName() + " is not initialized, call initialize(..) method first.");
        } else {
            return instance;
        }
    }

    public void fetchConfig() {
        ContentConfigRequest request = new ContentConfigRequest();
        // Only success is handled here, so a failed fetch keeps the previous config in memory and
        // on disk.
        request.setListener(new ResponseListener() {
            @Override
            public void onBeanSuccess(GCBaseBean bean) {
                // The cast relies on ContentConfigRequest naming GCTextConfigsBean as its bean
                // class.
                config = (GCTextConfigsBean) bean;
                saveConfig();
            }
        });
        ApiRequest.send(request);
    }

    /**
     * Returns a copy of the current config made by a JSON round trip.
     */
    public GCTextConfigsBean getConfig() {
        // Changes made to the returned copy do not reach the held config. Null is returned only if
        // serialisation fails.
        try {
            Gson gson = new Gson();
            String configJson = gson.toJson(config);
            return gson.fromJson(configJson, GCTextConfigsBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void saveConfig() {
        try {
            Gson gson = new Gson();
            String configJson = gson.toJson(config);
            SharedPreferences.Editor editor = AppContextHolder.getContext().getSharedPreferences(ContentConfigManager.class.getName(), Context.MODE_PRIVATE).edit();
            // Encrypted with the same key that the constructor uses to decrypt, under the same
            // preferences file and key name.
            editor.putString(GCTextConfigsBean.class.getName(), CryptoUtils.encryptWithKey2(configJson)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
