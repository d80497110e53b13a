/*
 * Shows a full-screen splash, resolves the device location into country and city codes, and then
 * runs a roughly three-second countdown before it routes to the main screen or the new-feature
 * screen. Deep-link query parameters and a pending order id are taken from each incoming intent.
 * Location permission and settings refusals open a shared dialog activity, and the request codes
 * it returns are routed in onActivityResult to the system settings screens or to another lookup.
 * When the countdown ends, onFinish clears user data if the stored country differs from the newly
 * resolved one, then picks the next screen from whether the user has a token.
 */
package com.solrazo.cycle.android.modules.launch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.solrazo.cycle.android.GCApplication;
import com.solrazo.cycle.android.WheelsAnalytics;
import com.solrazo.cycle.android.activity.LocationActivity;
import com.solrazo.cycle.android.bean.GCLocationCodeBean;
import com.solrazo.cycle.android.libcommon.activity.dialog.GCCommonDialogActivity;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.android.libcommon.net.api.ApiRequest;
import com.solrazo.cycle.android.libcommon.net.api.ResponseListener;
import com.solrazo.cycle.android.libcommon.utils.Preferences;
import com.solrazo.cycle.android.location.NavigationHelper;
import com.solrazo.cycle.android.modules.main.activity.GCMainActivity;
import com.solrazo.cycle.android.request.ResolveLocationRequest;
import com.solrazo.wheels.R;

public class GCSplashActivity extends LocationActivity {

    /**
     * Static, so a deep link read by one instance is still there when a later instance's countdown
     * finishes; onFinish clears both after it uses them.
     */
    private static String screenType;
    private static String deepLinkUrl;
    private GCLocationCodeBean mLocationCode;
    private CountdownTimer mCountdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, because Android rejects it
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // onCreate handles the launching intent, and onNewIntent handles any intent delivered to
        // an existing instance.
        handleIntent(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * An empty or absent parameter leaves the earlier value in place, so a link with only
     * screenType=x keeps any url stored before.
     */
    private void handleIntent(Intent intent) {
        if (intent != null && intent.getData() != null) {
            String screenTypeTemp = intent.getData().getQueryParameter("screenType");
            if (!TextUtils.isEmpty(screenTypeTemp)) {
                screenType = screenTypeTemp;
            }
            String deepLinkUrlTemp = intent.getData().getQueryParameter("url");
            if (!TextUtils.isEmpty(deepLinkUrlTemp)) {
                deepLinkUrl = deepLinkUrlTemp;
            }
        }

        if (intent != null) {
            // getStringExtra returns null when the extra is absent, so the pending order id is set
            // to null in that case.
            String lpn = intent.getStringExtra("_lpn");
            GCMainActivity.Companion.setPendingOrderId(lpn);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause keeps finishTime minus now; for example, 1200 ms left at pause gives 1200 ms
        // again on resume, however long the app was away. If the timer has already finished, pause
        // does nothing.
        if (mCountdown != null)
            mCountdown.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mCountdown stays null until startCountdown runs, so early resumes skip this.
        if (mCountdown != null)
            mCountdown.resume();
    }

    @Override
    protected void onLocationPermissionDenied() {
        // Request code 1007 comes back to onActivityResult, which opens this app's details screen.
        GCCommonDialogActivity.show(this, getString(R.string.location_dialog_title), getString(R.string.location_dialog_content), getString(R.string.got_it), true, 1007);
    }

    @Override
    protected void onLocationSettingsDenied() {
        // Request code 1006 comes back to onActivityResult, which opens the system location
        // settings.
        GCCommonDialogActivity.show(this, getString(R.string.location_dialog_title), getString(R.string.location_dialog_content), getString(R.string.got_it), true, 1006);
    }

    @Override
    protected void onLocationSettingsResolved() {
        loadLocationCode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dialog results open settings screens with 1003 or 1004, and returning from those screens
        // requests location again; 1005 repeats the lookup directly.
        switch (requestCode) {
            // back from the app details or the location settings screen
            case 1003:
            case 1004:
                requestLocation(true);
                break;
            // "try again" dialog
            case 1005:
                loadLocationCode();
                break;
            // location settings dialog
            case 1006:
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1004);
                break;
            // permission dialog
            case 1007:
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" URI points the details screen at this app.
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivityForResult(intent, 1003);
                break;
            default:
                break;
        }
    }

    private void loadLocationCode() {
        NavigationHelper.INSTANCE.requestLocation(new NavigationHelper.LocationCallback() {
            @Override
            public void onLocationReceived(NavigationHelper.LatLng location) {
                // A null location sends no request and shows no dialog.
                if (location != null) {
                    ResolveLocationRequest request = new ResolveLocationRequest(location.getLatitude(), location.getLongitude());
                    request.setListener(new ResponseListener() {
                        @Override
                        public void onBeanSuccess(GCBaseBean bean) {
                            super.onBeanSuccess(bean);
                            // The cast expects ResolveLocationRequest to deliver a
                            // GCLocationCodeBean; a null bean stops the flow here.
                            mLocationCode = (GCLocationCodeBean) bean;
                            if (mLocationCode != null) {
                                NavigationHelper.INSTANCE.setCountryCode(mLocationCode.getCountryCode());
                                NavigationHelper.INSTANCE.setCityCode(mLocationCode.getCityCode());
                                NavigationHelper.INSTANCE.setMode(mLocationCode.getCityId());

                                ((GCApplication) GCApplication.getInstance()).initBackgroundServices();
                                // Background services are started before the countdown, on both
                                // the success and the fallback paths.
                                startCountdown();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            super.onError(errorCode, errorMsg);

                            // These keys are written by saveLocationCodes; -1 means no saved
                            // city id.
                            String countryCode = Preferences.getString(GCApplication.getInstance(), "WHEELS_COUNTRY_CODE");
                            String cityCode = Preferences.getString(GCApplication.getInstance(), "WHEELS_CITY_CODE");
                            // -1 is the default when no city id is stored, matching the reset
                            // value written in onFinish.
                            int cityId = Preferences.getInt(GCApplication.getInstance(), "WHEELS_CITY_ID", -1);

                            // if no previous info saved, show the dialog to try again
                            if (countryCode == null && cityCode == null && cityId == -1) {
                                // Only when all three are missing is the retry dialog shown. A
                                // single saved value is enough to go on; for example, a saved
                                // country code with a null city code and city id -1 takes the else
                                // branch with those values.
                                showDialog(R.string.try_again, 1005);
                            } else {
                                // mLocationCode stays null on this path, so onFinish skips the
                                // country check and saveLocationCodes saves nothing.
                                NavigationHelper.INSTANCE.setCountryCode(countryCode);
                                NavigationHelper.INSTANCE.setCityCode(cityCode);
                                NavigationHelper.INSTANCE.setMode(cityId);

                                ((GCApplication) GCApplication.getInstance()).initBackgroundServices();
                                startCountdown();
                            }
                        }
                    });
                    ApiRequest.send(request);
                }

            }

            @Override
            public void onLocationUnavailable() {
                // This dialog returns 1005, which calls loadLocationCode again, so the user can
                // retry until a location arrives.
                showDialog(R.string.try_again, 1005);
            }
        });
    }

    /**
     * Does nothing when mLocationCode is null. It writes the same three keys that the onError
     * fallback and the onFinish country check read.
     */
    public void saveLocationCodes() {
        if (mLocationCode != null) {
            Preferences.putString(GCApplication.getInstance(), "WHEELS_COUNTRY_CODE", mLocationCode.getCountryCode());
            Preferences.putString(GCApplication.getInstance(), "WHEELS_CITY_CODE", mLocationCode.getCityCode());
            Preferences.putInt(GCApplication.getInstance(), "WHEELS_CITY_ID", mLocationCode.getCityId());
        }
    }

    /**
     * Title and content are always the location texts; buttonResId is the button label and
     * requestCode comes back to onActivityResult.
     */
    public void showDialog(int buttonResId, int requestCode) {
        GCCommonDialogActivity.show(this, getString(R.string.location_dialog_title), getString(R.string.location_dialog_content), getString(buttonResId), true, requestCode);
    }

    private void startCountdown() {
        // 3000 ms total with an empty onTick every 1000 ms, so the splash holds about three
        // seconds and then onFinish runs.
        mCountdown = new CountdownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                //判定用户是否跨国家，清掉用户数据
                String lastCountryCode = Preferences.getString(GCApplication.getInstance(), "WHEELS_COUNTRY_CODE");
                // The check runs only when a country was stored before and a new code was
                // resolved. A different code clears the user session and resets the three saved
                // keys to null, null and -1.
                if (lastCountryCode != null && mLocationCode != null && !lastCountryCode.equals(mLocationCode.getCountryCode())) {
                    UserInfoManager.getInstance().clearUserInfo();
                    Preferences.putString(GCApplication.getInstance(), "WHEELS_COUNTRY_CODE", null);
                    Preferences.putString(GCApplication.getInstance(), "WHEELS_CITY_CODE", null);
                    Preferences.putInt(GCApplication.getInstance(), "WHEELS_CITY_ID", -1);
                }

                // A non-empty token marks a signed-in user, who goes to the main screen; everyone
                // else goes to the new-feature flow.
                if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getToken())) {

                    // This save comes after the country check, so the comparison above still sees
                    // the previously stored country. Users without a token never reach this save.
                    saveLocationCodes();

                    if (!TextUtils.isEmpty(screenType)) {
                        GCMainActivity.Companion.launchWithScreen(GCSplashActivity.this, screenType, deepLinkUrl);
                        // Cleared once used, so a later splash without a deep link does not reopen
                        // the same screen.
                        screenType = null;
                        deepLinkUrl = null;
                    } else {
                        GCMainActivity.Companion.launch(GCSplashActivity.this);
                    }
                    // The splash finishes after starting the next screen, so Back does not return
                    // to it.
                    finish();
                } else {
                    // track app loaded for new users
                    WheelsAnalytics.instance.trackAppLoaded(System.currentTimeMillis() - GCApplication.startTime, WheelsAnalytics.ScreenState.WELCOME);

                    // Deep-link routing works the same way for new users, but it starts the
                    // new-feature flow instead.
                    if (!TextUtils.isEmpty(screenType)) {
                        GCNewFeatureActivity.startWithScreen(GCSplashActivity.this, screenType, deepLinkUrl);
                        screenType = null;
                        deepLinkUrl = null;
                    } else {
                        GCNewFeatureActivity.startNewFeature(GCSplashActivity.this);
                    }
                    finish();
                }
            }
        }.start();
    }

}
