/*
 * Shows the payment summary for one ride order and lets the rider pay an unpaid trip fare, an
 * unpaid fine, or both. The order arrives in the fragment arguments and renderOrder maps its
 * status, fine status, package flag and offer onto the views, with updateActionState choosing the
 * action button text. A tap on the action button runs startPayment, which gets a payment id from
 * GrabPayHelper. confirmPayment then polls that id, and refreshOrderAfterPay reloads the order,
 * starting a second payment for the fine if it is still unpaid. Back navigation on the hosting
 * GCEndTripActivity stays blocked while a payment is in flight, and onResume reads that flag
 * before reloading.
 */
package com.solrazo.cycle.android.modules.usercenter.myrides.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solrazo.cycle.android.GCApplication;
import com.solrazo.cycle.android.WheelsAnalytics;
import com.solrazo.cycle.android.activity.BaseLoadingActivity;
import com.solrazo.cycle.android.bean.GCOfferBean;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest;
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener;
import com.solrazo.cycle.android.libcommon.utils.DensityUtils;
import com.solrazo.cycle.android.libcommon.utils.FontManager;
import com.solrazo.cycle.android.libcommon.utils.Logger;
import com.solrazo.cycle.android.libcommon.utils.TimeUtils;
import com.solrazo.cycle.android.libcommon.utils.ToastUtils;
import com.solrazo.cycle.android.modules.main.OrderStateReceiver;
import com.solrazo.cycle.android.modules.usercenter.grabpay.GrabPayHelper;
import com.solrazo.cycle.android.request.RidingOrderInfoRequest;
import com.solrazo.wheels.R;
import com.leanplum.Leanplum;

/**
 * Only the click ids btn_try_again, tv_check_payment_method and tv_trip_fare do anything in
 * onClick. The trip-fare id reaches onClick only for in-package orders, because the other path
 * wires tripFare to onTripFareClick instead.
 */
public class OrderPaymentFragment extends Fragment implements View.OnClickListener {

  private TextView pageTitle;
  private TextView startTime;
  private TextView durationValue;
  private TextView durationLabel;
  private TextView idValue;
  private TextView fareValue;
  private LinearLayout payLayout;
  private TextView payStatus;
  private ImageView payIcon;
  private TextView payValue;
  private TextView tryAgainButton;
  private TextView checkPaymentMethodButton;

  private TextView originPrice;
  private TextView tripFare;
  private TextView penaltyFare;
  private TextView penaltyValue;
  private TextView penaltyStatus;
  private ImageView penaltyPayIcon;
  private TextView penaltyPayValue;

  /**
   * Current order being shown. It comes from the arguments at first and is replaced by each
   * successful server reload. A null order leaves every view unbound and the buttons without
   * listeners.
   */
  private GCOrderBean order;

  /**
   * Lets onResume tell the first resume after creation apart from later returns to this screen.
   */
  private boolean firstResume = true;
  /**
   * Polling timer returned by GrabPayHelper.pollPaymentStatus. It is kept so an error callback or
   * onDestroy can stop it.
   */
  private CountDownTimer countDownTimer;

  /**
   * Value passed to both requestPayment and pollPaymentStatus, so the poll uses the same scene as
   * the request that produced the payment id.
   */
  int payScene = 2; // 2 order, 9 fine
  private int pageTitleResId;
  /**
   * Tooltip popups are built lazily on first tap and cached, so every later tap reuses the same
   * view.
   */
  private PopupWindow unitPricePopup;
  private PopupWindow finePopup;

  /**
   * One dismiss task per fragment, reused so a repeat tap can cancel the pending hide before
   * posting a new one.
   */
  private Runnable hidePopupRunnable;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    if (arguments != null) {
      // The argument key is read exactly as spelled here, so the sender must use the same string.
      // A missing order leaves the field null, and onViewCreated then skips rendering.
      order = (GCOrderBean) arguments.getSerializable("extra_order_bran");
      // The failed-payment title is used when the caller passes no title resource.
      pageTitleResId = arguments.getInt("extra_page_title_res_id", R.string.title_end_trip_from_history_failed);
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_payment_penalty, container, false);

    pageTitle = root.findViewById(R.id.tv_page_title);
    pageTitle.setTypeface(FontManager.getTitleTypeface());

    pageTitle.setText(pageTitleResId);

    startTime = root.findViewById(R.id.tv_start_time);

    durationValue = root.findViewById(R.id.tv_duration_value);
    durationValue.setTypeface(FontManager.getValueTypeface());
    durationLabel = root.findViewById(R.id.tv_duration);
    durationLabel.setTypeface(FontManager.getBodyTypeface());

    fareValue = root.findViewById(R.id.tv_fare_value);
    fareValue.setTypeface(FontManager.getValueTypeface());

    payStatus = root.findViewById(R.id.tv_pay_status);
    payLayout = root.findViewById(R.id.ll_pay);

    TextView id = root.findViewById(R.id.tv_id);
    id.setTypeface(FontManager.getBodyTypeface());

    idValue = root.findViewById(R.id.tv_id_value);
    idValue.setTypeface(FontManager.getSecondaryValueTypeface());
    payIcon = root.findViewById(R.id.iv_pay_icon);
    penaltyPayIcon = root.findViewById(R.id.iv_penalty_pay_icon);
    payValue = root.findViewById(R.id.tv_pay_value);

    tryAgainButton = root.findViewById(R.id.btn_try_again);
    tryAgainButton.setTypeface(FontManager.getBodyTypeface());
    checkPaymentMethodButton = root.findViewById(R.id.tv_check_payment_method);
    checkPaymentMethodButton.setTypeface(FontManager.getTitleTypeface());

    originPrice = root.findViewById(R.id.tv_origin_price);
    // The original price is drawn struck through. It only gets text when a consumed offer lowered
    // the price, as renderOrder checks.
    originPrice.getPaint().setStrikeThruText(true);

    tripFare = root.findViewById(R.id.tv_trip_fare);
    penaltyFare = root.findViewById(R.id.tv_penalty_fare);

    penaltyValue = root.findViewById(R.id.tv_penalty_value);
    penaltyValue.setTypeface(FontManager.getValueTypeface());
    penaltyStatus = root.findViewById(R.id.tv_penalty_status);

    penaltyPayValue = root.findViewById(R.id.tv_penalty_pay_value);

    return root;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Without an order nothing is rendered and neither button gets a click listener, so the page
    // stays inert.
    if (order == null) {
      return;
    }
    renderOrder();
    tryAgainButton.setOnClickListener(this);
    checkPaymentMethodButton.setOnClickListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Skipped on the first resume because onViewCreated has just rendered the order from the
    // arguments. Later resumes, such as returning from the payment-method screen, reload the order
    // from the server, but not while back is blocked, since a payment is then in flight, nor
    // without an order.
    if (!firstResume && order != null) {
      FragmentActivity activity = getActivity();
      if (activity instanceof GCEndTripActivity) {
        GCEndTripActivity gcEndTripActivity = (GCEndTripActivity) activity;
        if (!gcEndTripActivity.getBackBlocked()) {
          loadOrder(gcEndTripActivity, order.getId());
        }
      }
    }
    firstResume = false;
  }

  // Order status: 2 not paid, 3 paid. Fine status: 1 paid, 2 and 3 not paid.
  private void renderOrder() {
    if (order.isInPackage()) {
      // A ride no longer than the package's free time shows no charge and hides the payment row.
      // The status checks below still run, so status 2 makes payStatus visible again with the
      // not-paid text.
      if (order.getUseTime() <= order.getFreeTime()) {
        fareValue.setText(R.string.no_charge);
        payStatus.setVisibility(View.INVISIBLE);
        payLayout.setVisibility(View.INVISIBLE);
      } else {

        tripFare.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
            R.drawable.ic_exclamation_point, 0);
        // Routing through onClick means a tap here also sends the fare-info analytics event before
        // showing the tip.
        tripFare.setOnClickListener(this);

        fareValue.setText(order.getCurrency() + " " + order.getPrice());
        switch (order.getPaymentType()) {
          // GrabPay shows only its icon, with the GrabPay drawable as a placeholder until the
          // remote icon loads. A card also shows its card number, and any other type shows only
          // the icon.
          case 1: // GrabPay
            Glide.with(this)
                .applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_grab_pay))
                .load(order.getPaymentIcon())
                .into(payIcon);
            payValue.setVisibility(View.GONE);
            break;
          case 2: // card
            Glide.with(this).load(order.getPaymentIcon()).into(payIcon);
            payValue.setText(order.getPaymentCardNo());
            break;
          default:
            Glide.with(this).load(order.getPaymentIcon()).into(payIcon);
            payValue.setVisibility(View.GONE);
            break;
        }
      }
      if (order.getStatus() == 2) {
        payStatus.setVisibility(View.VISIBLE);
        payStatus.setText(getString(R.string.not_paid));
      } else if (order.getStatus() == 3) {
        payStatus.setVisibility(View.VISIBLE);
        payIcon.setVisibility(View.VISIBLE);
        payValue.setVisibility(View.VISIBLE);

        fareValue.setTypeface(FontManager.getSecondaryValueTypeface());
        payStatus.setText(getString(R.string.paid_by));
        payStatus.setTypeface(FontManager.getBodyTypeface());
        //价格为0，就没必要显示支付相关的信息了
        double price;
        // A price that fails to parse becomes -1, so it never matches zero and the paid details
        // stay shown.
        try {
          price = Double.valueOf(order.getPrice());
        } catch (Exception e) {
          e.printStackTrace();
          price = -1;
        }
        if (price == 0) {
          fareValue.setText(R.string.no_charge);
          payStatus.setVisibility(View.INVISIBLE);
          payLayout.setVisibility(View.INVISIBLE);
        }
      }
    } else {
      fareValue.setText(order.getCurrency() + " " + order.getPrice());
      if (order.getStatus() == 2) {
        payStatus.setVisibility(View.VISIBLE);
        payStatus.setText(getString(R.string.not_paid));
      } else if (order.getStatus() == 3) {
        payStatus.setVisibility(View.VISIBLE);
        payIcon.setVisibility(View.VISIBLE);
        payValue.setVisibility(View.VISIBLE);

        fareValue.setTypeface(FontManager.getSecondaryValueTypeface());
        payStatus.setText(getString(R.string.paid_by));
        payStatus.setTypeface(FontManager.getBodyTypeface());
        //价格为0，就没必要显示支付相关的信息了
        double price;
        try {
          price = Double.valueOf(order.getPrice());
        } catch (Exception e) {
          e.printStackTrace();
          price = -1;
        }
        if (price == 0) {
          fareValue.setText(R.string.no_charge);
          payStatus.setVisibility(View.INVISIBLE);
          payLayout.setVisibility(View.INVISIBLE);
        }
      }
      GCOfferBean offer = order.getOffer();
      if (offer != null && offer.getConsumed()) {
        tripFare.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
            R.drawable.ic_exclamation_point, 0);
        // This method reference skips the analytics call that the in-package path makes through
        // onClick.
        tripFare.setOnClickListener(this::onTripFareClick);
      }

      switch (order.getPaymentType()) {
        case 1: // GrabPay
          Glide.with(this)
              .applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_grab_pay))
              .load(order.getPaymentIcon())
              .into(payIcon);
          payValue.setVisibility(View.GONE);
          break;
        case 2: // card
          Glide.with(this).load(order.getPaymentIcon()).into(payIcon);
          payValue.setText(order.getPaymentCardNo());
          break;
        default:
          Glide.with(this).load(order.getPaymentIcon()).into(payIcon);
          payValue.setVisibility(View.GONE);
          break;
      }
    }

    GCOfferBean offer = order.getOffer();
    if (offer != null && offer.getConsumed()) {
      String rawPrice = order.getRawPrice();
      // The raw price is shown only if it parses above zero and differs from the charged price as
      // text. For example, raw "4.00" against price "2.00" shows the currency, a space and "4.00"
      // struck through. parsePrice returns 0 for text it cannot read, so such text is never shown.
      // Strings like "2.0" and "2.00" count as different.
      if (!TextUtils.isEmpty(rawPrice) && parsePrice(rawPrice) > 0 && !TextUtils.equals(rawPrice,
          order.getPrice())) {
        originPrice.setText(order.getCurrency() + " " + rawPrice);
      }
    }

    penaltyValue.setText(order.getCurrency() + " " + order.getFinePrice());
    // Fine statuses 2 and 3 both mean unpaid and make the fine label tappable for its tip. Status
    // 1 clears that icon and shows how the fine was paid. Any other value leaves the fine views as
    // laid out.
    if (order.getFineStatus() == 2
        || order.getFineStatus() == 3) {
      penaltyFare.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
          R.drawable.ic_exclamation_point, 0);
      penaltyFare.setOnClickListener(this::onFineClick);
      penaltyStatus.setText(getString(R.string.not_paid));
    } else if (order.getFineStatus() == 1) {
      penaltyFare.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
      penaltyValue.setTypeface(FontManager.getSecondaryValueTypeface());
      penaltyStatus.setText(getString(R.string.paid_by));
      penaltyStatus.setTypeface(FontManager.getBodyTypeface());
      penaltyPayIcon.setVisibility(View.VISIBLE);
      penaltyPayValue.setVisibility(View.VISIBLE);
      // The GrabPay placeholder is applied for every fine payment type, not only type 1.
      Glide.with(this)
          .applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_grab_pay))
          .load(order.getFinePaymentIcon())
          .into(penaltyPayIcon);
      switch (order.getFinePaymentType()) {
        case 1: // GrabPay
          penaltyPayValue.setVisibility(View.GONE);
          break;
        case 2: // card
          penaltyPayValue.setText(order.getFinePaymentCardNo());
          break;
        default:
          penaltyPayValue.setVisibility(View.GONE);
          break;
      }
    }

    startTime.setText(
        String.format(getString(R.string.started_on), TimeUtils.formatDate(order.getBeginTime())));
    durationValue.setText(TimeUtils.formatDuration(order.getUseTime()));
    idValue.setText(order.getBikeNo());

    updateActionState();
  }

  private void onTripFareClick(View v) {
    showUnitPriceTip();
  }

  private void onFineClick(View v) {
    showFineTip();
  }

  /**
   * Picks the action button label from the pair (order status, fine status). With both unpaid, the
   * label shows the total of price and fine, formatted to two decimals after the currency with no
   * space. For example, "3.50" and "2.00" gives the currency followed by "5.50". If either string
   * fails to parse, the total stays 0 and shows "0.00". An unpaid trip with a paid fine shows only
   * the trip price. A paid trip with an unpaid fine, or any fine status 3, shows only the fine.
   * When both are paid, both buttons are hidden. Other combinations leave the buttons unchanged.
   */
  private void updateActionState() {
    if (order.getStatus() == 2
        && (order.getFineStatus() == 2 || order.getFineStatus() == 3)) {
      pageTitle.setTextColor(Color.parseColor("#ee6352"));
      float totalFare = 0;
      try {
        float price = Float.parseFloat(order.getPrice());
        float fine = Float.parseFloat(order.getFinePrice());
        totalFare = fine + price;
      } catch (Exception e) {
        Logger.error(OrderPaymentFragment.class.getSimpleName(), e.toString());
      }
      tryAgainButton.setText(String.format(getString(R.string.pay_fare_and_fee),
          order.getCurrency() + String.format("%.2f", totalFare)));
      checkPaymentMethodButton.setVisibility(View.VISIBLE);
    } else if (order.getStatus() == 2
        && order.getFineStatus() == 1) {
      pageTitle.setTextColor(Color.parseColor("#ee6352"));
      tryAgainButton.setText(
          String.format(getString(R.string.pay_trip_fee), order.getCurrency() + order.getPrice()));
      checkPaymentMethodButton.setVisibility(View.VISIBLE);
    } else if ((order.getStatus() == 3
        && order.getFineStatus() == 2)
        || order.getFineStatus() == 3) {
      // Inside this branch, only fine status 3 recolours the title. A paid trip with fine status 2
      // keeps its current colour.
      if (order.getFineStatus() == 3) {
        pageTitle.setTextColor(Color.parseColor("#ee6352"));
      }
      tryAgainButton.setText(
          String.format(getString(R.string.pay_fee), order.getCurrency() + order.getFinePrice()));
    } else if (order.getStatus() == 3 && order.getFineStatus() == 1) {
      tryAgainButton.setVisibility(View.GONE);
      checkPaymentMethodButton.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_try_again:
        WheelsAnalytics.instance.trackRetryPaymentClicked(order.getId());
        startPayment();
        break;
      case R.id.tv_check_payment_method:
        WheelsAnalytics.instance.trackChangePaymentMethodClicked(order.getId());
        WheelsAnalytics.instance.trackEventWithState(
            WheelsAnalytics.ScribeEvent.PAYMENT_CLICK, WheelsAnalytics.ScreenState.PAYMENT_FAILED);
        openPaymentMethod();
        break;
      case R.id.tv_trip_fare:
        WheelsAnalytics.instance.trackFareInfoClicked(WheelsAnalytics.ScreenState.TRIP_SUMMARY, order.getId());
        showUnitPriceTip();
        break;
      default:
        break;
    }
  }

  /**
   * Runs the first half of a payment: it blocks back, disables both buttons and shows a loading
   * dialog, then asks GrabPayHelper for a payment id. A non-empty id moves on to confirmPayment.
   * An empty id or an error undoes the blocking and re-enables the buttons. It is also called from
   * refreshOrderAfterPay to charge a still-unpaid fine.
   */
  private void startPayment() {
    // The cast assumes the host is a GCEndTripActivity. A detached fragment returns null here and
    // nothing happens.
    GCEndTripActivity gcEndTripActivity = (GCEndTripActivity) getActivity();
    if (gcEndTripActivity == null) {
      return;
    }
    gcEndTripActivity.setBackBlocked(true);

    tryAgainButton.setEnabled(false);
    checkPaymentMethodButton.setEnabled(false);
    tryAgainButton.setBackgroundResource(R.drawable.bg_common_button_disabled);

    gcEndTripActivity.showLoading(getString(R.string.processing));

    // Scene 2 takes priority whenever the trip is unpaid, so the fine is paid in a later call. If
    // neither condition holds, payScene keeps whatever value it had before.
    if (order.getStatus() == 2) {
      payScene = 2;
    } else if ((order.getStatus() == 3
        && order.getFineStatus() == 2)
        || order.getFineStatus() == 3) {
      payScene = 9;
    }
    if (order.getFineStatus() == 2 && order.getStatus() == 3) {
      WheelsAnalytics.instance.trackEventWithState(WheelsAnalytics.ScribeEvent.PAY_CLICK,
          WheelsAnalytics.ScreenState.PENDING_PAYMENT);
    }
    GrabPayHelper.requestPayment(payScene, order.getId(), null,
        new GrabPayHelper.PaymentIdListener() {
          @Override
          public void onPaymentIdReceived(String id) {
            gcEndTripActivity.hideLoading();
            if (!TextUtils.isEmpty(id)) {
              confirmPayment(id);
            } else {
              gcEndTripActivity.setBackBlocked(false);
              tryAgainButton.setEnabled(true);
              checkPaymentMethodButton.setEnabled(true);
              tryAgainButton.setBackgroundResource(R.drawable.bg_common_button_enabled);
            }
          }

          @Override
          public void onError(int code, String msg) {
            gcEndTripActivity.hideLoading();
            gcEndTripActivity.setBackBlocked(false);
            tryAgainButton.setEnabled(true);
            checkPaymentMethodButton.setEnabled(true);
            tryAgainButton.setBackgroundResource(R.drawable.bg_common_button_enabled);
            ToastUtils.showToast(msg);
          }
        });
  }

  /**
   * Second half of a payment: it polls the status of the given trade number until GrabPayHelper
   * reports a status, an error or the end of its timer. The returned timer is stored so it can be
   * cancelled.
   */
  private void confirmPayment(String outTradeNo) {
    GCEndTripActivity gcEndTripActivity = (GCEndTripActivity) getActivity();
    if (gcEndTripActivity == null) {
      return;
    }
    gcEndTripActivity.showLoading(getString(R.string.processing));
    countDownTimer = GrabPayHelper.pollPaymentStatus(payScene, outTradeNo,
        new GrabPayHelper.PaymentStatusListener() {
          @Override
          public void onStatusReceived(int status) {
            gcEndTripActivity.setBackBlocked(false);
            tryAgainButton.setEnabled(false);
            tryAgainButton.setBackgroundResource(R.drawable.bg_common_button_disabled);
            checkPaymentMethodButton.setEnabled(false);
            gcEndTripActivity.hideLoading();
            ToastUtils.showToast(getString(R.string.pay_success));
            refreshOrderAfterPay(gcEndTripActivity, order.getId());
          }

          @Override
          public void onError(int code, String msg) {
            countDownTimer.cancel();
            onPayFailed(gcEndTripActivity);
          }

          @Override
          public void onFinished() {
            onPayFailed(gcEndTripActivity);
          }
        });
  }

  /**
   * Restores the buttons, lets back work again and recomputes their labels with updateActionState.
   * It then overrides the title with the failed text, so the ordering matters. It also reports the
   * failure to analytics and Leanplum.
   */
  private void onPayFailed(GCEndTripActivity gcEndTripActivity) {
    gcEndTripActivity.hideLoading();
    gcEndTripActivity.setBackBlocked(false);
    tryAgainButton.setEnabled(true);
    // The change-method button is made visible again even where updateActionState would not touch
    // it.
    checkPaymentMethodButton.setVisibility(View.VISIBLE);
    checkPaymentMethodButton.setEnabled(true);
    tryAgainButton.setBackgroundResource(R.drawable.bg_common_button_enabled);
    updateActionState();

    pageTitle.setTextColor(Color.parseColor("#ee6352"));
    pageTitle.setText(getString(R.string.pay_failed_title));

    ToastUtils.showToast(getString(R.string.try_again_fail));

    WheelsAnalytics.instance.trackDefaultEvent(WheelsAnalytics.ScreenState.PAYMENT_FAILED, order.getBikeNo(), order.getUseTime()
        , order.getBeginTime(), order.getId(), order.getCurrency()+order.getPrice()
        , order.getCurrency()+order.getFinePrice(), order.getPaymentType(), null, "PAID", "UNPAID");
    Leanplum.advanceTo(WheelsAnalytics.ScreenState.PAYMENT_FAILED.getLabel());
  }

  /**
   * Reloads the order and re-renders it while a loading dialog is shown. The request is tagged
   * with the activity's hash code, the same tag refreshOrderAfterPay uses.
   */
  private void loadOrder(BaseLoadingActivity activity, Long orderId) {
    if (activity == null) {
      return;
    }
    RidingOrderInfoRequest request = new RidingOrderInfoRequest(orderId, 0);
    request.setListener(new ResponseListener() {

      @Override
      public void onBeanSuccess(GCBaseBean bean) {
        super.onBeanSuccess(bean);
        activity.hideLoading();
        order = (GCOrderBean) bean;
        renderOrder();
      }

      @Override
      public void onError(int errorCode, String message) {
        super.onError(errorCode, message);
        activity.hideLoading();
        ToastUtils.showToast(message);
      }
    });
    // The loading dialog is shown after the listener is attached and before the request is sent,
    // so both callbacks can hide it.
    activity.showLoading(getString(R.string.processing));
    ApiRequest.sendRequest(request, String.valueOf(activity.hashCode()));
  }

  /**
   * Reloads the order after a payment succeeds and sends the success event to analytics and
   * Leanplum. If the fine is still unpaid it sets scene 9 and calls startPayment again, so one tap
   * can pay the trip and then the fine in sequence. Otherwise it restores the title colour,
   * publishes order state 3 to OrderStateReceiver and re-renders.
   */
  private void refreshOrderAfterPay(BaseLoadingActivity activity, Long orderId) {
    if (activity == null) {
      return;
    }
    RidingOrderInfoRequest request = new RidingOrderInfoRequest(orderId, 0);
    request.setListener(new ResponseListener() {

      @Override
      public void onBeanSuccess(GCBaseBean bean) {
        super.onBeanSuccess(bean);
        activity.hideLoading();
        GCOrderBean response = (GCOrderBean) bean;
        order = response;

        WheelsAnalytics.instance.trackDefaultEvent(WheelsAnalytics.ScreenState.PAYMENT_SUCCEED, order.getBikeNo(), order.getUseTime()
            , order.getBeginTime(), order.getId(), order.getCurrency()+order.getPrice()
            , order.getCurrency()+order.getFinePrice(), order.getPaymentType(), order.getFinePaymentType(), null, null);
        Leanplum.advanceTo(WheelsAnalytics.ScreenState.PAYMENT_SUCCEED.getLabel());

        if (order.getFineStatus() == 2
            || order.getFineStatus() == 3) {
          // startPayment recomputes payScene from the reloaded order, and a paid trip with fine
          // status 2 or 3 also yields 9 there.
          payScene = 9;
          startPayment();
        } else {
          pageTitle.setTextColor(Color.parseColor("#191919"));
          OrderStateReceiver.INSTANCE.updateState(3, response, null);
          OrderStateReceiver.INSTANCE.setLastUpdate(response.getId());
          renderOrder();
        }
      }

      @Override
      public void onError(int errorCode, String message) {
        super.onError(errorCode, message);
        activity.hideLoading();
        ToastUtils.showToast(message);
      }
    });
    activity.showLoading(getString(R.string.loading));
    ApiRequest.sendRequest(request, String.valueOf(activity.hashCode()));
  }

  private void openPaymentMethod() {
    // The cast assumes the host extends BaseLoadingActivity.
    GrabPayHelper.loadPaymentMethods((BaseLoadingActivity) getActivity());
  }

  /**
   * Shows a fixed-text fine explanation in a popup 185 dp wide, with white text on the penalty
   * background.
   */
  private void showFineTip() {
    if (order == null) {
      return;
    }
    if (finePopup == null) {
      View bottomPopView = LayoutInflater.from(getActivity())
          .inflate(R.layout.popupwindow_fee, null);

      bottomPopView.setBackgroundResource(R.drawable.popup_penalty);
      TextView tvDesc = (TextView) bottomPopView.findViewById(R.id.tv_desc);
      tvDesc.setTypeface(FontManager.getBodyTypeface());
      tvDesc.setTextColor(Color.WHITE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        tvDesc.setLetterSpacing(0.02f);
      }
      tvDesc.setText(getString(R.string.pop_fine_tip_content));

      // Measuring with a zero spec (UNSPECIFIED) gives the content its natural size before the
      // popup is created.
      bottomPopView.measure(0, 0);
      finePopup = new PopupWindow(bottomPopView,
          WindowManager.LayoutParams.WRAP_CONTENT,
          WindowManager.LayoutParams.WRAP_CONTENT, true);
      finePopup.setWidth(DensityUtils.dpToPx(getActivity(), 185f));
      finePopup.setOutsideTouchable(true);
    }
    int[] location = new int[2];
    penaltyFare.getLocationOnScreen(location);
    // The popup is placed from the window's top-left corner. Its x is the label width minus 25 dp,
    // and its y is the label's screen top plus its height minus 8 dp, so it hangs just under the
    // fine label, overlapping it by 8 dp.
    finePopup.showAtLocation(penaltyFare, Gravity.START | Gravity.TOP,
        penaltyFare.getWidth() - DensityUtils.dpToPx(GCApplication.getInstance(), 25f),
        location[1]
            + penaltyFare.getHeight()
            - DensityUtils.dpToPx(GCApplication.getInstance(), 8f));
  }

  /**
   * Shows the unit-price description in a popup above the trip-fare label and hides it after 3
   * seconds. The text is set when the popup is first built, so later shows reuse the description
   * from the order present at that time.
   */
  private void showUnitPriceTip() {
    if (order == null) {
      return;
    }
    if (unitPricePopup == null) {
      View bottomPopView = LayoutInflater.from(getActivity())
          .inflate(R.layout.popupwindow_fee, null);

      TextView tvDesc = (TextView) bottomPopView.findViewById(R.id.tv_desc);
      tvDesc.setTypeface(FontManager.getBodyTypeface());

      tvDesc.setText(order.getUnitPriceDes());

      bottomPopView.measure(0, 0);
      unitPricePopup = new PopupWindow(bottomPopView,
          WindowManager.LayoutParams.WRAP_CONTENT,
          WindowManager.LayoutParams.WRAP_CONTENT, true);
      unitPricePopup.setOutsideTouchable(true);
    }

    int[] location = new int[2];
    tripFare.getLocationOnScreen(location);

    // The height measured at creation lifts the popup so its bottom edge sits 8 dp below the
    // label's top. That is y = label top - content height + 8 dp, and x is the label width minus
    // 20 dp.
    int measuredHeight = unitPricePopup.getContentView().getMeasuredHeight();
    unitPricePopup.showAtLocation(tripFare, Gravity.START | Gravity.TOP,
        tripFare.getWidth() - DensityUtils.dpToPx(GCApplication.getInstance(), 20f),
        location[1]
            - measuredHeight
            + DensityUtils.dpToPx(GCApplication.getInstance(), 8f));

    if (hidePopupRunnable == null) {
      hidePopupRunnable = () -> dismissUnitPriceTip();
    } else {
      // Removing the pending hide first makes each tap restart the full 3-second window instead of
      // letting an earlier timer close the new showing.
      tripFare.removeCallbacks(hidePopupRunnable);
    }
    tripFare.postDelayed(hidePopupRunnable, 3000);
  }

  private void dismissUnitPriceTip() {
    if (unitPricePopup != null && unitPricePopup.isShowing()) {
      unitPricePopup.dismiss();
    }
  }

  /**
   * Clears the pending hide task and the visible popup, then stops any running payment poll so its
   * callbacks no longer fire against this fragment.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (tripFare != null && hidePopupRunnable != null) {
      tripFare.removeCallbacks(hidePopupRunnable);
    }
    dismissUnitPriceTip();
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
  }

  /**
   * Returns 0.0 for text that cannot be parsed, which the caller treats the same as a non-positive
   * price.
   */
  private double parsePrice(String price) {
    double doublePrice = 0.0d;
    try {
      doublePrice = Double.parseDouble(price);
    } catch (Exception e) {
      Logger.error("GCOrderDetailFragment parse2Double s = " + price);
    }
    return doublePrice;
  }
}
