/*
 * Shows a welcome carousel of three feature pages and signs the user in through the partner login
 * SDK. A tap on sign-in loads a login session and starts the partner login. Sign-in continues only
 * when a later intent reaches onNewIntent with code and state extras that match that session.
 * signInWithCode then exchanges the code with the server, stores the user info, analytics IDs and
 * region preferences, and opens the main screen. Any screen type and URL kept in the static
 * pending fields from a launching intent are passed on to the main screen.
 */
package com.solrazo.cycle.android.modules.launch;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.pridatro.partner.sdk.GrabIdPartner;
import com.pridatro.partner.sdk.LoginCallback;
import com.pridatro.partner.sdk.LoginSessionCallback;
import com.pridatro.partner.sdk.models.GrabIdPartnerError;
import com.pridatro.partner.sdk.models.LoginSession;
import com.solrazo.cycle.android.GCApplication;
import com.solrazo.cycle.android.WheelsAnalytics;
import com.solrazo.cycle.android.activity.BaseLoadingActivity;
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity;
import com.solrazo.cycle.android.libcommon.adapter.ViewPagerAdapter;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest;
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener;
import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.android.libcommon.utils.DensityUtils;
import com.solrazo.cycle.android.libcommon.utils.FontManager;
import com.solrazo.cycle.android.libcommon.utils.Preferences;
import com.solrazo.cycle.android.libcommon.utils.ToastUtils;
import com.solrazo.cycle.android.location.NavigationHelper;
import com.solrazo.cycle.android.modules.main.OrderStateReceiver;
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;
import com.solrazo.cycle.android.request.WebLoginRequest;
import com.solrazo.wheels.R;
import com.leanplum.Leanplum;

import java.util.ArrayList;

public class GCNewFeatureActivity extends BaseLoadingActivity implements View.OnClickListener {

    /**
     * 需要传screenType过来，登录后由主页继续处理
     **/
    private static String pendingScreenType = null;

    /**
     * Both pending fields are static, so they outlive this activity instance, and a sign-in
     * finished by any instance routes to them. signInWithCode clears both once it has used them.
     */
    private static String pendingUrl = null;

    private ViewPager mFeatureVp;

    private LinearLayout mPageIndicator;

    private TextView mTitleTxv;

    private TextView mDescriptionTxv;

    private Button mSignInBtn;

    /**
     * The length of this array sets the number of pages and dots. featureTitles and
     * featureDescriptions are indexed by the same page position, so each needs at least this many
     * entries.
     */
    private static final int[] featureImages = {
            R.drawable.common_feature_1,
            R.drawable.common_feature_2,
            R.drawable.common_feature_3,
    };

    private String[] featureTitles;

    private String[] featureDescriptions;

    private ViewPagerAdapter mPagerAdapter;

    private ImageView mTitleIv;

    /**
     * Set by the session callback in onClick; until then onNewIntent ignores any code. Its state,
     * code verifier and nonce are later used to check and complete the redirect.
     */
    private LoginSession loginSession;

    /**
     * Only non-empty extras overwrite the pending values, so a relaunch without them keeps what an
     * earlier intent stored.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String screenType = intent.getStringExtra("screenType");
            if (!TextUtils.isEmpty(screenType)) {
                pendingScreenType = screenType;
            }
            String url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                pendingUrl = url;
            }
        }
    }

    public static void startNewFeature(Context context) {

        WheelsAnalytics.instance.trackEventWithState(
            WheelsAnalytics.ScribeEvent.SCREEN_LOADED, WheelsAnalytics.ScreenState.WELCOME);

        Intent intent = new Intent(context, GCNewFeatureActivity.class);
        context.startActivity(intent);
    }

    public static void startWithScreen(Context context, String screenType, String url) {

        WheelsAnalytics.instance.trackEventWithState(
            WheelsAnalytics.ScribeEvent.SCREEN_LOADED, WheelsAnalytics.ScreenState.WELCOME);

        Intent intent = new Intent(context, GCNewFeatureActivity.class);
        intent.putExtra("screenType", screenType);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, which is why
        // these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.acitivty_new_feture);
        // The first launch intent is handled here; later intents to this instance arrive through
        // onNewIntent.
        handleIntent(getIntent());
        // 文案资源
        featureTitles = getResources().getStringArray(R.array.new_feature_titles);
        // Both arrays must be loaded before initViews, which reads their first entries.
        featureDescriptions = getResources().getStringArray(R.array.new_feature_descriptions);
        initViews();
        setupListeners();
        initCustomTabs();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        String code = intent.getStringExtra("code");
        String state = intent.getStringExtra("state");

        // A code is acted on only after a session exists. The returned state must equal the
        // session's state; a missing or different state ends with a toast and no sign-in. For
        // example, state "a" against session state "b" stops here.
        if (code != null && !TextUtils.isEmpty(code) && loginSession != null) {
            if (state == null || !state.equals(loginSession.getState())) {
                ToastUtils.showToast("error");
                return;
            }
            signInWithCode(code, loginSession.getCodeVerifier(), loginSession.getNonce());
        }
    }

    private void initViews() {
        // 标题
        mTitleIv = findViewById(R.id.iv_feature_title);
        // 图片们
        mFeatureVp = findViewById(R.id.vp_new_feature);
        // 小圆圈
        mPageIndicator = findViewById(R.id.ll_page_indicator);
        // 标题
        mTitleTxv = findViewById(R.id.tv_feature_title);
        mTitleTxv.setTypeface(FontManager.getSanomatBold());
        // 描述
        mDescriptionTxv = findViewById(R.id.tv_feature_des);
        mDescriptionTxv.setTypeface(FontManager.getSanomatRegular());
        // 登陆按钮
        mSignInBtn = findViewById(R.id.sign_into_grab);
        mSignInBtn.setTypeface(FontManager.getSanomatRegular());

        // Each loop pass inflates one page image and adds one 21dp dot, so page i and dot i line
        // up. Only dot 0 starts selected, to match the first page.
        ArrayList<View> views = new ArrayList<>(featureImages.length);
        ImageView featureImage;

        // 动态添加图片和小圆点
        for (int i = 0; i < featureImages.length; i++) {
            // 动态添加图片
            featureImage = (ImageView) LayoutInflater.from(this).inflate(R.layout.item_new_feature, mFeatureVp, false); // 参数必须是false,否则有异常
            featureImage.setImageResource(featureImages[i]);
            views.add(featureImage);

            // 动态添加小圆点
            ImageView imageView = new ImageView(this);
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dpToPx(this, 21.0F), DensityUtils.dpToPx(this, 21.0F));
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.indicator_new_feature);
            if (i == 0) {
                imageView.setSelected(true);
            } else {
                imageView.setSelected(false);
            }
            mPageIndicator.addView(imageView);
        }
        // The first page's texts are set here because ViewPager does not call onPageSelected for
        // the page it starts on.
        mTitleTxv.setText(featureTitles[0]);
        mDescriptionTxv.setText(featureDescriptions[0]);

        mPagerAdapter = new ViewPagerAdapter(views);
        mFeatureVp.setAdapter(mPagerAdapter);
    }

    private void setupListeners() {
        mFeatureVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int value) {
            }

            // Keeps the title, description and dots in step with the current page: position
            // indexes the text arrays directly, and exactly one dot ends up selected. Each page
            // change, swipes included, is logged as WELCOME_IMAGE_CLICKED.
            @Override
            public void onPageSelected(int position) {
                WheelsAnalytics.instance.trackEventWithState(
                    WheelsAnalytics.ScribeEvent.WELCOME_IMAGE_CLICKED,
                    WheelsAnalytics.ScreenState.WELCOME
                );

                mTitleTxv.setText(featureTitles[position]);
                mDescriptionTxv.setText(featureDescriptions[position]);
                for (int i = 0; i < mPageIndicator.getChildCount(); i++) {
                    if (i == position) {
                        mPageIndicator.getChildAt(i).setSelected(true);
                    } else {
                        mPageIndicator.getChildAt(i).setSelected(false);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // Touches anywhere on the root are forwarded to the pager, so swipes outside its bounds
        // still turn pages. The listener returns whatever the pager reports as consumed.
        findViewById(R.id.root).setOnTouchListener((View v, MotionEvent event) -> {
            return mFeatureVp.dispatchTouchEvent(event);
        });
        mSignInBtn.setOnClickListener(this);

        // for debug
        if (AppConfig.debugMode) {
            // Only in debug mode, a long press asks for a raw token and stores it as the entire
            // user info. It then refreshes that info and the order state and opens the main
            // screen, skipping the partner login.
            mSignInBtn.setOnLongClickListener((View v) -> {
                EditText et = new EditText(this);
                new AlertDialog.Builder(this)
                        .setTitle("请输入Token")
                        .setIcon(android.R.drawable.sym_def_app_icon)
                        .setView(et)
                        .setPositiveButton("确定", (dialog, which) -> {
                            GCUserInfoBean userInfoBean = new GCUserInfoBean();
                            userInfoBean.setToken(et.getText().toString());
                            UserInfoManager.getInstance().setUserInfo(userInfoBean);
                            UserInfoManager.getInstance().refreshUserInfo();
                            OrderStateReceiver.INSTANCE.sendStateRequest(null);
                            GCMainActivity.Companion.launch(this);
                            finish();
                        })
                        .setNegativeButton("取消", null)
                        .show();
                // Consumed, so the click does not start a sign-in as well.
                return true;
            });
        }
    }

    @Override
    public void onClick(View view) {
        // This activity registers itself as click listener only on the sign-in button, so the
        // default case is never reached by the views set up here.
        switch (view.getId()) {
            case R.id.sign_into_grab: {

                WheelsAnalytics.instance.trackEventWithState(
                        WheelsAnalytics.ScribeEvent.SIGN_IN_CLICKED, WheelsAnalytics.ScreenState.WELCOME);

                GrabIdPartner.Companion.getInstance().loadLoginSession(new LoginSessionCallback() {
                    @Override
                    public void onSuccess(LoginSession session) {
                        loginSession = session;
                        // The ACR value carries the lowercased country code; for example "SG"
                        // becomes consent_ctx:countryCode=sg.
                        loginSession.setAcrValues("consent_ctx:countryCode=" + NavigationHelper.INSTANCE.getCountryCode().toLowerCase());
                        GrabIdPartner.Companion.getInstance().login(session, GCNewFeatureActivity.this, new LoginCallback() {
                            @Override
                            public void onError(GrabIdPartnerError error) {
                                ToastUtils.showToast(R.string.error);
                            }

                            // Nothing happens here; sign-in is completed only from onNewIntent.
                            @Override
                            public void onSuccess() {

                            }
                        });
                    }

                    @Override
                    public void onError(GrabIdPartnerError error) {
                        ToastUtils.showToast(R.string.error);
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    private CustomTabsClient customTabsClient = null;

    private CustomTabsSession customTabsSession = null;

    private CustomTabsServiceConnection customTabsConnection = null;
    /**
     * Only builds the connection callbacks. On connect, the client is warmed up and a session with
     * no callback is created. On disconnect, the client is cleared while customTabsSession keeps
     * its last value.
     */
    private void initCustomTabs() {
        customTabsConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName,
                    CustomTabsClient customTabsClientConnected) {
                customTabsClient = customTabsClientConnected;
                customTabsClient.warmup(0L);
                customTabsSession = customTabsClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                customTabsClient = null;
            }
        };
    }

    private void signInWithCode(String code, String codeVerifier, String nonce) {
        // Both response callbacks hide the loading indicator, so it ends on success and on error
        // alike.
        showLoading(getString(R.string.loading));
        WebLoginRequest request = new WebLoginRequest(code, codeVerifier, nonce);
        request.setListener(new ResponseListener() {
            @Override
            public void onBeanSuccess(GCBaseBean response) {
                hideLoading();
                WheelsAnalytics.instance.trackEventWithState(
                        WheelsAnalytics.ScribeEvent.SIGN_IN_COMPLETE, WheelsAnalytics.ScreenState.REQUEST);
                // The response is cast to GCUserInfoBean, so the request must deliver that type.
                // It has to be stored first, because the analytics IDs below are read back from
                // it.
                UserInfoManager.getInstance().setUserInfo((GCUserInfoBean) response);
                UserInfoManager.getInstance().saveScope();
                Leanplum.setUserId(UserInfoManager.getInstance().getUserInfo().getLeanplumId());
                AppsFlyerLib.getInstance().setCustomerUserId(UserInfoManager.getInstance().getUserInfo().getLeanplumId());
                // The Scribe calls sit inside a catch-all, so a failure there does not stop the
                // order-state request, navigation and preference writes that follow.
                if (((GCApplication) GCApplication.getInstance()).getScribe() != null) {
                    try {
                        ((GCApplication) GCApplication.getInstance()).getScribe().setPublicUserId(
                                UserInfoManager.getInstance().getUserInfo().getPartnerUserID());
                        ((GCApplication) GCApplication.getInstance()).getScribe().setAuthToken(
                                UserInfoManager.getInstance().getUserInfo().getAccessToken());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                OrderStateReceiver.INSTANCE.sendStateRequest(null);

                // 启动主页
                if (!TextUtils.isEmpty(pendingScreenType)) {
                    // The pending screen and URL are used once and then cleared, so a later
                    // sign-in opens the plain main screen.
                    GCMainActivity.Companion.launchWithScreen(GCNewFeatureActivity.this, pendingScreenType, pendingUrl);
                    pendingScreenType = null;
                    pendingUrl = null;
                } else {
                    GCMainActivity.Companion.launch(GCNewFeatureActivity.this);
                }

                // Saves the current country code, city code and mode; the mode value is stored
                // under WHEELS_CITY_ID as it stands.
                Preferences.putValue(GCApplication.getInstance(), "WHEELS_COUNTRY_CODE", NavigationHelper.INSTANCE.getCountryCode());
                Preferences.putValue(GCApplication.getInstance(), "WHEELS_CITY_CODE", NavigationHelper.INSTANCE.getCityCode());
                Preferences.putValue(GCApplication.getInstance(), "WHEELS_CITY_ID", NavigationHelper.INSTANCE.getMode());
                // Finishing after the main screen starts takes the welcome screen off the back
                // stack.
                finish();
            }

            @Override
            public void onError(int code, String errorMsg) {
                hideLoading();
                // On error the activity stays open so sign-in can be tried again; the dialog shows
                // the server's message with an empty title.
                GCCommonDialogActivity.show(GCNewFeatureActivity.this,
                        "",
                        errorMsg,
                        getString(R.string.ok), true);
            }
        });
        ApiRequest.send(request);
    }
}
