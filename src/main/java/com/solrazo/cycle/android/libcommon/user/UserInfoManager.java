/*
 * Keeps one cached user bean in a static field, behind a singleton that initialize must create
 * before getInstance will return it. The constructor loads the bean from private SharedPreferences
 * as an encrypted JSON string and then asks the server for fresh data if a token is present. A
 * server response or a call to setUserInfo replaces the cache only when equals reports a
 * difference. In that case the new bean is saved encrypted and a local broadcast announces the
 * update. getUserInfo hands out a copy, so callers cannot change the cache directly.
 */
package com.solrazo.cycle.android.libcommon.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solrazo.cycle.android.libcommon.AppContextHolder;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest;
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener;
import com.solrazo.cycle.android.libcommon.utils.CryptoUtils;

public class UserInfoManager {

  private static UserInfoManager instance;
  private static GCUserInfoBean userInfo;

  private UserInfoManager(Context context) {
    String jsonStr = context
        .getSharedPreferences(UserInfoManager.class.getName(), Context.MODE_PRIVATE)
        .getString(GCUserInfoBean.class.getName(), null);
    // A missing or empty stored value yields a blank bean whose token is "", so the
    // refreshUserInfo call below sends nothing.
    if (TextUtils.isEmpty(jsonStr)) {
      userInfo = new GCUserInfoBean();
    } else {
      try {
        // Decryption or parse errors fall to the catch, and a null parse result is caught by the
        // check below. Either way a corrupt stored value degrades to a blank user instead of
        // crashing startup.
        userInfo = new Gson().fromJson(CryptoUtils.decryptWithKey2(jsonStr), GCUserInfoBean.class);
        if (userInfo == null) {
          userInfo = new GCUserInfoBean();
        }
      } catch (Exception e) {
        e.printStackTrace();
        userInfo = new GCUserInfoBean();
      }
    }
    refreshUserInfo();
  }

  public void saveScope() {
    SharedPreferences sp = AppContextHolder.getContext()
        .getSharedPreferences(UserInfoManager.class.getName(), Context.MODE_PRIVATE);
    // apply() writes asynchronously, unlike the commit() calls elsewhere in this class.
    sp.edit().putString("scope", "openid profile.read payment.recurring_charge "
        + "payment.update_payment offers.access scribe.track").apply();
  }

  public synchronized static void initialize(Context context) {
    // Only the first call builds the instance; later calls, even with another Context, change
    // nothing.
    if (instance == null) {
      instance = new UserInfoManager(context);
    }
  }

  public synchronized static UserInfoManager getInstance() {
    if (instance == null) {
      throw new IllegalStateException(
          UserInfoManager.class.getName() + " is not initialized, call initialize(..) method first.");
    }
    return instance;
  }

  public void refreshUserInfo() {
    if (!TextUtils.isEmpty(userInfo.getToken())) {
      UserByTokenRequest request = new UserByTokenRequest();
      request.setListener(
          new ResponseListener() {
            @Override
            public void onBeanSuccess(GCBaseBean bean) {
              boolean needSend = false;
              if (userInfo == null) {
                userInfo = (GCUserInfoBean) bean;
                needSend = true;
                saveUserInfo();
              } else if (userInfo.equals(bean) == false) {
                userInfo = (GCUserInfoBean) bean;
                needSend = true;
                saveUserInfo();
              }
              if (needSend) {
                // Receivers registered with LocalBroadcastManager for this action must re-read the
                // bean via getUserInfo to see the change.
                Intent intent = new Intent("com.pridatro.cycle.userinfo.update");
                LocalBroadcastManager.getInstance(AppContextHolder.getContext()).sendBroadcast(intent);
              }
            }
          });
      ApiRequest.send(request);
    }
  }

  public GCUserInfoBean getUserInfo() {
    try {

      Gson gson = new Gson();
      // A Gson round trip produces a separate bean, so edits by the caller do not touch the cache.
      // The method returns null if serialisation throws.
      String jsonStr = gson.toJson(userInfo);
      return gson.fromJson(jsonStr, GCUserInfoBean.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public void clearUserInfo() {
    // Clearing resets the cache and removes the stored entry with a synchronous commit, but sends
    // no broadcast.
    userInfo = new GCUserInfoBean();
    AppContextHolder.getContext()
        .getSharedPreferences(UserInfoManager.class.getName(), Context.MODE_PRIVATE)
        .edit().remove(GCUserInfoBean.class.getName()).commit();
  }

  public boolean setUserInfo(GCUserInfoBean newInfo) {
    // Returns false and keeps the old bean when equals reports no difference. Otherwise it stores
    // newInfo by reference, persists it, broadcasts and returns true.
    if (userInfo.equals(newInfo)) {
      return false;
    }
    userInfo = newInfo;
    saveUserInfo();
    Intent intent = new Intent("com.pridatro.cycle.userinfo.update");
    LocalBroadcastManager.getInstance(AppContextHolder.getContext()).sendBroadcast(intent);
    return true;
  }

  private void saveUserInfo() {
    try {
      Gson gson = new Gson();
      String jsonStr = gson.toJson(userInfo);
      AppContextHolder.getContext()
          .getSharedPreferences(UserInfoManager.class.getName(), Context.MODE_PRIVATE)
          .edit().putString(GCUserInfoBean.class.getName(), CryptoUtils.encryptWithKey2(jsonStr))
          .commit();
    } catch (Exception e) {
      // A failed save is only logged; the in-memory bean keeps the new value even though storage
      // may still hold the old one.
      e.printStackTrace();
    }
  }
}
