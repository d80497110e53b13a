/*
 * Static payment helpers with no shared state. requestPayment sends a recharge request and hands
 * back the payment id. pollPaymentStatus takes such an id and starts a timer that queries its
 * status on each tick. openGrabPay deep-links into an installed app or falls back to its store
 * listing. loadPaymentMethods fetches the payment methods and opens GCChangePaymentMethodActivity
 * with them. Each request reports back through ResponseListener callbacks, which forward to the
 * caller's optional listener.
 */
package com.solrazo.cycle.android.modules.usercenter.grabpay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.CountDownTimer;

import com.solrazo.cycle.android.activity.BaseLoadingActivity;
import com.solrazo.cycle.android.bean.GCPaymentMethodListBean;
import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest;
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener;
import com.solrazo.cycle.android.libcommon.utils.ToastUtils;
import com.solrazo.cycle.android.request.GrabPayRechargeRequest;
import com.solrazo.cycle.android.request.PaymentDetailRequest;
import com.solrazo.cycle.android.request.PaymentMethodListRequest;
import com.solrazo.wheels.R;

import java.util.Map;

public class GrabPayHelper {

  /**
   * onPaymentIdReceived gets null when the response map has no paymentId key.
   */
  public interface PaymentIdListener {
    void onPaymentIdReceived(String paymentId);

    void onError(int errorCode, String errMsg);
  }

  public interface PaymentStatusListener {
    void onStatusReceived(int status);

    void onFinished();

    void onError(int errorCode, String errMsg);
  }

  /**
   * The listener may be null; the reply then goes only to the superclass handlers.
   */
  public static void requestPayment(final int scene, Long orderID, Integer paymentDetailID, final PaymentIdListener listener) {
    GrabPayRechargeRequest request = new GrabPayRechargeRequest(scene, orderID, paymentDetailID);
    request.setListener(new ResponseListener() {
      @Override
      public void onRawMapSuccess(Map<String, String> map) {
        super.onMapSuccess(map);

        if (listener != null) {
          if (map.containsKey("paymentId")) {
            String paymentId = map.get("paymentId");
            listener.onPaymentIdReceived(paymentId);
          } else {
            listener.onPaymentIdReceived(null);
          }
        }
      }

      @Override
      public void onError(int errorCode, String message) {
        super.onError(errorCode, message);
        if (listener != null) {
          listener.onError(errorCode, message);
        }
      }
    });
    ApiRequest.send(request);
  }

  // Queries the payment status every 10 seconds for one minute.
  public static CountDownTimer pollPaymentStatus(final int scene, final String paymentId, final PaymentStatusListener listener) {
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 10 * 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        PaymentDetailRequest request = new PaymentDetailRequest(scene, paymentId);

        request.setListener(new ResponseListener() {
          @Override
          public void onRawMapSuccess(Map<String, String> map) {
            super.onRawMapSuccess(map);
            if (map.containsKey("status")) {
              String status = map.get("status");
              // The status is trimmed before parsing, so " 1" reads as 1. Statuses other than 1
              // and 2 are ignored until the next tick.
              int paymentStatus = Integer.parseInt(status.trim());
              if (paymentStatus == 1) {
                // On status 1, the user info is refreshed before the listener is told.
                cancel();
                UserInfoManager.getInstance().refreshUserInfo();
                if (listener != null) {
                  listener.onStatusReceived(paymentStatus);
                }
              } else if (paymentStatus == 2){
                if (listener != null) {
                  // Status 2 reaches the listener as error code -99 with an empty message.
                  listener.onError(-99, "");
                }
              }
            }
          }

          @Override
          public void onError(int errorCode, String message) {
            super.onError(errorCode, message);
            if (listener != null) {
              // Request errors on a tick are forwarded as they come, and the timer keeps running.
              listener.onError(errorCode, message);
            }
          }
        });
        ApiRequest.send(request);
      }

      @Override
      public void onFinish() {
        if (listener != null) {
          listener.onFinished();
        }
      }
    };
    countDownTimer.start();
    return countDownTimer;
  }

  /**
   * getPackageInfo throws NameNotFoundException for an absent package, the only case mapped to
   * false.
   */
  private static boolean isGrabAppInstalled(Context context) {
    boolean app_installed = false;
    try {
      PackageManager pm = context.getPackageManager();
      pm.getPackageInfo("com.solrazo.passenger", PackageManager.GET_ACTIVITIES);
      app_installed = true;
    } catch (PackageManager.NameNotFoundException e) {
      app_installed = false;
    }
    return app_installed;
  }

  /**
   * Tries the market: scheme first; if no app handles it, the same listing opens through its https
   * URL.
   */
  private static void openPlayStore(Context context) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solrazo.passenger"));
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.solrazo.passenger"));
      context.startActivity(intent);
    }
  }

  /**
   * A missing app, or a deep link that fails to start for any reason, both lead to the same toast
   * and the store listing.
   */
  public static void openGrabPay(Context context) {
    if (isGrabAppInstalled(context)) {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("grab://open?screenType=GRABPAY"));
        context.startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
        ToastUtils.showToast(R.string.download_grab_app);

        openPlayStore(context);
      }
    } else {
      ToastUtils.showToast(R.string.download_grab_app);
      openPlayStore(context);
    }
  }

  /**
   * Shows a loading dialog first; on error the server's message appears in a long toast.
   */
  public static void loadPaymentMethods(final BaseLoadingActivity activity) {
    if (activity == null || activity.isFinishing()) {
      return;
    }
    activity.showLoading(activity.getString(R.string.loading));
    PaymentMethodListRequest request = new PaymentMethodListRequest();
    request.setListener(new ResponseListener() {
      @Override
      public void onBeanSuccess(GCBaseBean data) {
        super.onBeanSuccess(data);
        // The reply can come after the activity began finishing, so both callbacks recheck before
        // touching its UI.
        if (activity == null || activity.isFinishing()) {
          return;
        }
        activity.hideLoading();
        GCPaymentMethodListBean paymentMethodListBean = (GCPaymentMethodListBean) data;
        GCChangePaymentMethodActivity.Companion.start(activity, paymentMethodListBean);
      }

      @Override
      public void onError(int errorCode, String message) {
        super.onError(errorCode, message);
        if (activity == null || activity.isFinishing()) {
          return;
        }
        activity.hideLoading();
        ToastUtils.showLongToast(message);
      }
    });
    ApiRequest.sendRequest(request, "" + activity.hashCode());
  }
}
