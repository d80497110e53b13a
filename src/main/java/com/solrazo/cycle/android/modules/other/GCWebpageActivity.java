/*
 * Shows web pages inside the app in a WebView. For the help centre, it first gathers the rider's
 * recent orders and profile into a JSON payload that the page's scripts can read. startHelpCentre
 * requests the newest riding orders and turns each one into a booking entry. On success or on
 * error, it launches this activity through launchWithHelp, passing the URL and payload as intent
 * extras. onCreate sets up the WebView, keeps the launch URL in helpPageUri, and exposes the
 * payload through a HelpJsBridge registered as "Android". That bridge answers only while the page
 * recorded in currentPageUrl has the same scheme, host and port as the launch URL. File inputs on
 * the page open a system image chooser, and onActivityResult hands the picked files back to the
 * stored WebView callback.
 */
package com.solrazo.cycle.android.modules.other;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solrazo.cycle.android.activity.BaseLoadingActivity;
import com.solrazo.cycle.android.bean.GCHelpCentreBean;
import com.solrazo.cycle.android.bean.GCHelpCentreBookingBean;
import com.solrazo.cycle.android.bean.GCOrderBean;
import com.solrazo.cycle.android.bean.GCRecentRidingOrders;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest;
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener;
import com.solrazo.cycle.android.libcommon.utils.FontManager;
import com.solrazo.cycle.android.libcommon.utils.PrettyLogger;
import com.solrazo.cycle.android.libcommon.utils.TimeUtils;
import com.solrazo.cycle.android.libcommon.utils.ToastUtils;
import com.solrazo.cycle.android.libcommon.utils.VersionUtils;
import com.solrazo.cycle.android.libcommon.widget.TipView;
import com.solrazo.cycle.android.location.NavigationHelper;
import com.solrazo.cycle.android.request.NewestRidingOrderRequest;
import com.solrazo.wheels.R;

import java.util.Locale;

public class GCWebpageActivity extends BaseLoadingActivity {

    private ImageView backButton;
    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;
    private TipView errorTip;

    private ValueCallback<Uri> singleFileCallback;
    /**
     * Set by onShowFileChooser and answered, then nulled, in handleFileChooserResult. A page's
     * file input waits until onReceiveValue is called on it.
     */
    private ValueCallback<Uri[]> multiFileCallback;

    /**
     * Parsed from the launch URL in onCreate; isHelpPage compares its scheme, host and port
     * against each later page.
     */
    private Uri helpPageUri;
    /**
     * Written on the UI thread by onPageStarted and read by the bridge method, which the WebView
     * calls on its own background thread, hence volatile.
     */
    private volatile String currentPageUrl;

    public static String getHelpUrl() {
        String country = NavigationHelper.INSTANCE.getCountryCode();

        // SG, PH and ID each pick their own language path segment. Any other code, and an empty or
        // missing one, falls back to the Singapore English page.
        if (!TextUtils.isEmpty(country)) {
            String catID = "360000159228";
            switch (country) {
                case "SG":
                    return "https://help.rideshare.example/passenger/en-sg/" + catID + "?view=scooters";
                case "PH":
                    return "https://help.rideshare.example/passenger/fil/" + catID + "?view=scooters";
                case "ID":
                    return "https://help.rideshare.example/passenger/id/" + catID + "?view=scooters";
                default:
                    return "https://help.rideshare.example/passenger/en-sg/" + catID + "?view=scooters";
            }
        } else {
            return "https://help.rideshare.example/passenger/en-sg/360000159228?view=scooters";
        }
    }

    /** The country the help page is chosen by, named in English; Singapore when it is not known. */
    private static String getHelpCountry() {
        String country = NavigationHelper.INSTANCE.getCountryCode();
        return TextUtils.isEmpty(country) ? "Singapore" : new Locale("", country).getDisplayCountry(Locale.ENGLISH);
    }

    public static void startHelpCentre(final Context context, final String helpUrl, final String source) {
        // The request is sent asynchronously, and the activity is started only from one of the two
        // listener callbacks, so nothing opens until the request answers.
        NewestRidingOrderRequest request = new NewestRidingOrderRequest();
        request.setListener(new ResponseListener() {
            @Override
            public void onBeanSuccess(GCBaseBean bean) {
                super.onBeanSuccess(bean);
                GCRecentRidingOrders ridingOrders = (GCRecentRidingOrders) bean;

                GCHelpCentreBean helpCentreBean = new GCHelpCentreBean();
                // One booking entry is built per order, in the order the response lists them.
                for (GCOrderBean orderBean : ridingOrders.getOrderList()) {
                    GCHelpCentreBookingBean bookingBean = new GCHelpCentreBookingBean();
                    if (orderBean.getId().toString() != null) {
                        bookingBean.setId(orderBean.getId().toString());
                    }
                    if (orderBean.getBikeNo() != null) {
                        bookingBean.setScooterId(orderBean.getBikeNo());
                    }
                    bookingBean.setPickUpTime(TimeUtils.formatDate(orderBean.getBeginTime(), "hh:mm aa"));
                    bookingBean.setPickUpDate(TimeUtils.formatDate(orderBean.getBeginTime(), "dd MMM yyyy"));
                    bookingBean.setDateTime(TimeUtils.formatDate(orderBean.getBeginTime(), "dd MMM yyyy, hh:mm aa"));

                    // Coordinates are passed on with their two components swapped
                    try {
                        // For example "1.3,103.8" becomes "103.8,1.3". A value with any other
                        // number of comma-separated parts is left unset. A null value throws
                        // inside the try and is only logged.
                        String[] latlon = orderBean.getPickUpCoordinates().split(",");
                        if (latlon.length == 2) {
                            bookingBean.setPickUpCoordinates(latlon[1] + "," + latlon[0]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (orderBean.getStartParkingLotId() != null) {
                        bookingBean.setStartParkingLotId(orderBean.getStartParkingLotId());
                    }

                    // Drop-off fields are filled only for statuses 2 and 3, which the switch below
                    // labels UNPAID and COMPLETED.
                    if (orderBean.getStatus() == 2 || orderBean.getStatus() == 3) {
                        // The drop-off moment is the begin time plus the use time scaled by 1000;
                        // for example, begin 1,000,000 and use time 600 give 1,600,000.
                        bookingBean.setDropOffTime(TimeUtils.formatDate(orderBean.getBeginTime() + orderBean.getUseTime() * 1000, "hh:mm aa"));
                        bookingBean.setDropOffDate(TimeUtils.formatDate(orderBean.getBeginTime() + orderBean.getUseTime() * 1000, "dd MMM yyyy"));
                        try {
                            String[] latlon = orderBean.getDropOffCoordinates().split(",");
                            if (latlon.length == 2) {
                                bookingBean.setDropOffCoordinates(latlon[1] + "," + latlon[0]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (orderBean.getEndParkingLotId() != null) {
                            bookingBean.setEndParkingLotId(orderBean.getEndParkingLotId());
                        }
                    }

                    // For rides with 0 dollars fare
                    if (orderBean.getPrice() != null && Float.parseFloat(orderBean.getPrice()) != 0.0f) {
                        // Currency "SGD" with price "4.50" gives "SGD 4.50". A null price, or one
                        // that parses to zero such as "0.00", gives just "0".
                        bookingBean.setFare(orderBean.getCurrency() + " " + orderBean.getPrice());
                    } else {
                        bookingBean.setFare("0");
                    }

                    // Payment type 1 is sent as "GPC"; every other value is sent as an empty
                    // string.
                    bookingBean.setPaymentType((orderBean.getPaymentType() == 1) ? "GPC" : "");
                    if (!TextUtils.isEmpty(orderBean.getCurrency())) {
                        bookingBean.setCurrencySymbol(orderBean.getCurrency());
                    }

                    // A status outside 0 to 3 leaves the trip status unset.
                    switch (orderBean.getStatus()) {
                        case 0:
                            bookingBean.setTripStatus("UNLOCKING");
                            break;
                        case 1:
                            bookingBean.setTripStatus("ONGOING");
                            break;
                        case 2:
                            bookingBean.setTripStatus("UNPAID");
                            break;
                        case 3:
                            bookingBean.setTripStatus("COMPLETED");
                            break;
                        default:
                            break;
                    }

                    bookingBean.setDuration(orderBean.getUseTime());
                    bookingBean.setDistance(orderBean.getDistance());

                    helpCentreBean.getBookings().add(bookingBean);
                }

                // These fields are built the same way in onError, which sends them without adding
                // any bookings.
                helpCentreBean.setAppVersion(VersionUtils.getVersionName(context));
                helpCentreBean.setCountry(getHelpCountry());
                // Sent as latitude then longitude; left unset when no last location is known.
                if (NavigationHelper.INSTANCE.getLastLocation() != null) {
                    helpCentreBean.setUserCoordinates(NavigationHelper.INSTANCE.getLastLocation().getLatitude()
                            + "," + NavigationHelper.INSTANCE.getLastLocation().getLongitude());
                }

                GCUserInfoBean userInfoBean = UserInfoManager.getInstance().getUserInfo();
                helpCentreBean.setEmail(userInfoBean.getEmail());
                helpCentreBean.setPartnerUserID(userInfoBean.getPartnerUserID());
                helpCentreBean.setName(userInfoBean.getName());
                helpCentreBean.setPhone(userInfoBean.getPhone());
                helpCentreBean.setSource(source);

                Gson gson = new Gson();
                // The bean is serialized twice, once for the launch extra and once for the log,
                // and both hold the same content.
                GCWebpageActivity.launchWithHelp(context, helpUrl, gson.toJson(helpCentreBean));
                PrettyLogger.logPrettyJson(GCWebpageActivity.class.getName(), "HELP", gson.toJson(helpCentreBean));
            }

            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);
                GCHelpCentreBean helpCentreBean = new GCHelpCentreBean();
                helpCentreBean.setAppVersion(VersionUtils.getVersionName(context));
                helpCentreBean.setCountry(getHelpCountry());
                if (NavigationHelper.INSTANCE.getLastLocation() != null) {
                    helpCentreBean.setUserCoordinates(NavigationHelper.INSTANCE.getLastLocation().getLatitude()
                            + "," + NavigationHelper.INSTANCE.getLastLocation().getLongitude());
                }

                GCUserInfoBean userInfoBean = UserInfoManager.getInstance().getUserInfo();
                helpCentreBean.setEmail(userInfoBean.getEmail());
                helpCentreBean.setPartnerUserID(userInfoBean.getPartnerUserID());
                helpCentreBean.setName(userInfoBean.getName());
                helpCentreBean.setPhone(userInfoBean.getPhone());
                helpCentreBean.setSource(source);

                Gson gson = new Gson();
                GCWebpageActivity.launchWithHelp(context, helpUrl, gson.toJson(helpCentreBean));
                PrettyLogger.logPrettyJson(GCWebpageActivity.class.getName(), "HELP", gson.toJson(helpCentreBean));
            }
        });
        // Sends the request; the listener above runs when it answers.
        ApiRequest.send(request);
    }

    /**
     * Both extras are read back in onCreate: "url" is loaded, and "HELP" becomes the bridge's
     * payload.
     */
    private static void launchWithHelp(Context context, String helpUrl, String help) {
        Intent intent = new Intent(context, GCWebpageActivity.class);
        intent.putExtra("url", helpUrl);
        intent.putExtra("HELP", help);
        context.startActivity(intent);
    }

    public static void openTermsPage(Context context) {
        Intent intent = new Intent(context, GCWebpageActivity.class);
        intent.putExtra("url", "https://www.rideshare.example/terms/");
        context.startActivity(intent);
    }

    /**
     * No "HELP" extra is set here or in openTermsPage, so the bridge is built with a null payload
     * and page scripts read null.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(context, GCWebpageActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webpage);

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(view -> onBackClicked(view));

        titleView = findViewById(R.id.tv_title);
        titleView.setTypeface(FontManager.getSanomatRegular());

        webView = findViewById(R.id.wv_content);
        progressBar = findViewById(R.id.pb_progress);
        errorTip = findViewById(R.id.tip_error);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Pages are always fetched from the network rather than the cache. JavaScript must be on
        // for pages to call the bridge.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        // A wide viewport with overview mode scales the page to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are accepted only from Lollipop on, the level where this
            // CookieManager method exists.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Remote debugging, in debug builds only: the pages carry the rider's data
        if (AppConfig.debugMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar shows while loading and is hidden once progress reaches 100.
                if (newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // Returning true tells the WebView the app will answer filePathCallback itself,
                // which happens after the chooser returns.
                multiFileCallback = filePathCallback;
                GCWebpageActivity.this.openFileChooser();
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records the page being loaded so the bridge can check its origin; each redirect
                // that starts a new page updates it here.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // tel links go to the system handler for a call. Every other URL is loaded in this
                // same WebView. Returning true in both cases stops the WebView from handling the
                // navigation itself.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    webView.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                // A failed image or script leaves the page itself shown
                if (!request.isForMainFrame()) return;
                // Only a main-frame failure reaches here, putting the no-network tip over the
                // page.
                errorTip.setVisibility(View.VISIBLE);
                errorTip.setImage(R.drawable.icon_no_network);
                errorTip.setTipString(R.string.error);
            }
        });

        // The "url" extra must be a non-null string, since trim is called on it before the empty
        // check.
        String url = getIntent().getStringExtra("url").trim();
        if (!TextUtils.isEmpty(url)) {
            helpPageUri = Uri.parse(url);
            // The bridge is added before loadUrl so the first page already sees the "Android"
            // object. The override returns the payload only when isHelpPage accepts the page now
            // loaded. It returns null on any other site reached by navigation.
            webView.addJavascriptInterface(
                    new HelpJsBridge(getIntent().getStringExtra("HELP")) {
                        @JavascriptInterface
                        @Override
                        public String getGrabUser() {
                            return isHelpPage(currentPageUrl) ? super.getGrabUser() : null;
                        }
                    },
                    "Android");
            webView.loadUrl(url);
        } else {
            ToastUtils.showToast("Error");
        }
    }

    private void onBackClicked(View view) {
        goBackOrFinish();
    }

    /**
     * A match needs equal scheme and host, both compared ignoring case, and an equal port. Paths
     * and queries are not compared. getPort gives -1 when a URL names no port, so the same host
     * written once without a port and once with an explicit 443 does not match.
     */
    private boolean isHelpPage(String pageUrl) {
        // With no launch URL, no current page, or a launch URL without a host, the payload is
        // withheld.
        if (helpPageUri == null || pageUrl == null || helpPageUri.getHost() == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        return helpPageUri.getScheme() != null
                && helpPageUri.getScheme().equalsIgnoreCase(page.getScheme())
                && helpPageUri.getHost().equalsIgnoreCase(page.getHost())
                && helpPageUri.getPort() == page.getPort();
    }

    private void openFileChooser() {
        try {
            // Asks for any app that can return an openable image; 0x09 is the request code that
            // onActivityResult checks.
            Intent chooser = new Intent(Intent.ACTION_GET_CONTENT);
            chooser.addCategory(Intent.CATEGORY_OPENABLE);
            chooser.setType("image/*");
            startActivityForResult(Intent.createChooser(chooser, "Image Chooser"), 0x09);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes belong to the base activity and are left to it.
        if (requestCode != 0x09) {
            return;
        }

        // A result arriving while no callback is pending is ignored.
        if (singleFileCallback == null && multiFileCallback == null) {
            return;
        }

        // A cancelled pick or a missing intent yields null, which tells the page no file was
        // chosen.
        Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();

        // The multi-file callback takes precedence and is answered from the raw intent; the
        // single-file callback gets just the one URI computed above.
        if (multiFileCallback != null) {
            handleFileChooserResult(requestCode, resultCode, data);
        } else if (singleFileCallback != null) {
            singleFileCallback.onReceiveValue(result);
            singleFileCallback = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {

        // Repeats the caller's checks, so this method returns quietly if called without a pending
        // callback.
        if (requestCode != 0x09 || multiFileCallback == null) {
            return;
        }

        Uri[] files = null;
        if (resultCode == RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();

            // Multiple selections arrive as ClipData, one URI per item.
            if (clipData != null) {
                files = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    files[i] = clipData.getItemAt(i).getUri();
                }
            }

            // When the intent also carries a data string, that single URI replaces the ClipData
            // list.
            if (dataString != null) {
                files = new Uri[]{Uri.parse(dataString)};
            }
        }

        // files stays null when the pick was cancelled or returned no data. The callback is
        // cleared so the next onShowFileChooser stores a fresh one.
        multiFileCallback.onReceiveValue(files);
        multiFileCallback = null;
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    /**
     * Back, from the toolbar button or the system key, first steps back through the WebView
     * history. The screen closes only when there is no history left.
     */
    private void goBackOrFinish() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

}
