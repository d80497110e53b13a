/*
 * Shows the signed-in user's name, email and phone, a version line, a user-agreement link and a
 * menu list. Taps on these become string action tags sent to one optional ActionListener.
 * onCreateView finds the views and sets fonts. The host must then call refreshUserInfo, which
 * fills in user data and rebuilds the menu: the country code "ID" gets five rows, and any other
 * code gets six, with an extra first row. Each menu layout has its own click handler, because the
 * same row position maps to different tags in the two lists.
 */
package com.solrazo.cycle.android.modules.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrazo.cycle.android.libcommon.bean.GCUserInfoBean;
import com.solrazo.cycle.android.libcommon.user.UserInfoManager;
import com.solrazo.cycle.android.libcommon.utils.FontManager;
import com.solrazo.cycle.android.libcommon.utils.VersionUtils;
import com.solrazo.cycle.android.location.NavigationHelper;
import com.solrazo.cycle.android.modules.main.feed.UserCenterAdapter;
import com.solrazo.wheels.R;

/**
 * List user center page.
 */
public class GCUserCenterFragment extends Fragment {

    private TextView nameView;
    private TextView emailView;
    private TextView phoneView;
    private TextView versionView;
    private TextView agreementView;
    private UserCenterAdapter adapter;
    private ListView listView;
    /**
     * Stays null until setListener is called; every tap checks it and drops the action when there
     * is no listener.
     */
    private ActionListener listener;
    /**
     * The order of these entries must match the case numbers in the click handler set alongside
     * them.
     */
    private String[] menuItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);
        nameView = view.findViewById(R.id.tv_name);
        emailView = view.findViewById(R.id.tv_email);
        phoneView = view.findViewById(R.id.tv_phone);
        versionView = view.findViewById(R.id.tv_version);
        versionView.setTypeface(FontManager.getSanomatRegular());
        nameView.setTypeface(FontManager.getSanomatMedium());
        listView = view.findViewById(R.id.lv_user_center);

        agreementView = view.findViewById(R.id.tv_user_agreement);
        agreementView.setTypeface(FontManager.getSanomatRegular());
        agreementView.setOnClickListener(v -> onAgreementClicked(v));

        // The version name from VersionUtils is shown with a "Version " prefix.
        String versionName = "Version " + VersionUtils.getVersionName(getActivity());
        versionView.setText(versionName);
        return view;
    }

    private void onAgreementClicked(View v) {
        if(listener != null){
            listener.onAction("AC_USERAGREEMENT");
        }
    }

    /**
     * This can only run after onCreateView, because it writes to the views found there.
     */
    public void refreshUserInfo() {
        GCUserInfoBean userInfo = UserInfoManager.getInstance().getUserInfo();

        // The name line uses the name, then the email, then the phone. If all three are empty,
        // nameView keeps whatever text it had before.
        if (!TextUtils.isEmpty(userInfo.getName())) {
            nameView.setText(userInfo.getName());
        } else if (!TextUtils.isEmpty(userInfo.getEmail())) {
            nameView.setText(userInfo.getEmail());
        } else if (!TextUtils.isEmpty(userInfo.getPhone())) {
            nameView.setText(userInfo.getPhone());
        }

        // The email and phone rows are hidden when empty, so each refresh also restores rows that
        // were hidden on an earlier call.
        if (TextUtils.isEmpty(userInfo.getEmail())) {
            emailView.setVisibility(View.GONE);
        } else {
            emailView.setVisibility(View.VISIBLE);
            emailView.setText(userInfo.getEmail());
        }

        if (TextUtils.isEmpty(userInfo.getPhone())) {
            phoneView.setVisibility(View.GONE);
        } else {
            phoneView.setVisibility(View.VISIBLE);
            phoneView.setText(userInfo.getPhone());
        }

        // Calling equals on the literal means a null country code falls to the six-row branch.
        if ("ID".equals(NavigationHelper.INSTANCE.getCountryCode())) {
            menuItems = new String[]{getString(R.string.user_center_wallet), getString(R.string.user_center_how_to_ride),
                    getString(R.string.user_center_my_rides), getString(R.string.user_center_help_center),
                    getString(R.string.user_center_user_settings)};
            // The adapter and the click handler are replaced together on each refresh, so the row
            // positions and the action tags stay paired.
            adapter = new UserCenterAdapter(getActivity(), null, menuItems);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> handleIdMenuClick(parent, view, position, id));
        } else {
            // The extra first row shifts every shared entry down by one position.
            menuItems = new String[]{getString(R.string.user_grab_pay), getString(R.string.user_center_wallet), getString(R.string.user_center_how_to_ride),
                    getString(R.string.user_center_my_rides), getString(R.string.user_center_help_center),
                    getString(R.string.user_center_user_settings)};
            adapter = new UserCenterAdapter(getActivity(), null, menuItems);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> handleMenuClick(parent, view, position, id));
        }
    }

    /**
     * Positions 0 to 4 follow the five-row list, so position 1 here sends AC_HOW. Any other
     * position sends nothing.
     */
    private void handleIdMenuClick(AdapterView parent, View view, int position, long id) {
        switch (position) {
            case 0:
                if (listener != null) {
                    listener.onAction("AC_WALLET");
                }
                break;
            case 1:
                if (listener != null) {
                    listener.onAction("AC_HOW");
                }
                break;
            case 2:
                if (listener != null) {
                    listener.onAction("AC_ORDER");
                }
                break;
            case 3:
                if (listener != null) {
                    listener.onAction("AC_HELP_CENTRE");
                }
                break;
            case 4:
                if (listener != null) {
                    listener.onAction("AC_USERSETTINGS");
                }
                break;
        }
    }

    /**
     * The same tags as the five-row list, shifted by one: position 1 here sends AC_WALLET, and
     * AC_HOW moves to position 2.
     */
    private void handleMenuClick(AdapterView parent, View view, int position, long id) {
        switch (position) {
            case 0:
                if (listener != null) {
                    listener.onAction("AC_GRABPAY");
                }
                break;
            case 1:
                if (listener != null) {
                    listener.onAction("AC_WALLET");
                }
                break;
            case 2:
                if (listener != null) {
                    listener.onAction("AC_HOW");
                }
                break;
            case 3:
                if (listener != null) {
                    listener.onAction("AC_ORDER");
                }
                break;
            case 4:
                if (listener != null) {
                    listener.onAction("AC_HELP_CENTRE");
                }
                break;
            case 5:
                if (listener != null) {
                    listener.onAction("AC_USERSETTINGS");
                }
                break;
        }
    }

    /**
     * Can be set at any time, because each tap reads the field when it happens; passing null turns
     * the actions off.
     */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callback to perform actions.
     */
    public interface ActionListener {
        /**
         * Receives one of the AC_ tags sent from the agreement link or a menu row.
         */
        void onAction(String actionTag);
    }
}
