/*
 * One click listener handles every row on the phone settings screen by switching on the tapped
 * view's id. Rows either launch an activity, open a fixed web page through
 * settingsFragment.openWebPage, reset settings, sign out, or compose a support email. It reads the
 * fragment's settings preferences and its activity field, and it calls back into the fragment for
 * signOut, resetSettings and openWebPage.
 */
package com.meltario.freeway.android.ui.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BaseFreewayApplication2;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.common.MenuSection;
import com.meltario.freeway.android.ui.ApplicationRaterActivity;
import com.meltario.freeway.android.ui.FreewayCategoryActivity;
import com.meltario.freeway.android.ui.IntroActivity;
import com.meltario.freeway.android.ui.RequestAnAppActivity;
import com.meltario.freeway.android.ui.settings.WebViewActivity;

import vms.com.vn.mobifonego.R;

class PhoneSettingsClickListener implements View.OnClickListener {
    final PhoneSettingsFragment settingsFragment;

    PhoneSettingsClickListener(PhoneSettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override public void onClick(View view) {
        // Ids not listed, and btn_reset_data_usage, do nothing.
        switch (view.getId()) {
            case R.id.btn_policies:
                Intent intent = new Intent(settingsFragment.getActivity(), WebViewActivity.class);
                // PolicyFragment reads the extra.type value from its activity's intent and uses it
                // as the screen title.
                intent.putExtra("open_policies_fragment", true);
                intent.putExtra("com.meltario.freeway.android.extra.type", AppUtils.getStringResource(R.string.policies_text));
                settingsFragment.startActivity(intent);
                break;
            case R.id.rate_freeway_rll:
                Intent intentRate = new Intent(settingsFragment.getActivity(), ApplicationRaterActivity.class);
                // Tells ApplicationRaterActivity that it was opened from settings.
                intentRate.putExtra("rate_option_from_setting", true);
                settingsFragment.startActivity(intentRate);
                break;
            case R.id.btn_reset_data_usage:
                break;
            case R.id.btn_reset:
                settingsFragment.resetSettings();
                break;
            case R.id.btn_sign_out:
                // When BrandConfig.isMyData() is true: a registered user is signed out by the
                // fragment, and an unregistered one gets the right pane closed and the
                // authentication screen started. Every other brand goes straight to
                // application-level logout.
                if (BrandConfig.isMyData()) {
                    if (AppUtils.isRegistrationDone(settingsFragment.settings)) {
                        settingsFragment.signOut();
                    } else {
                        ((FreewayCategoryActivity) settingsFragment.getActivity()).toggleRightPane();
                        AppUtils.startAuthenticateActivity(settingsFragment.getActivity(), true);
                    }
                } else {
                    BaseFreewayApplication2.getInstance().handleLogout(true);
                }
                break;
            case R.id.help_rll: {
                // Uses the fragment's stored activity field rather than getActivity().
                Intent introIntent = new Intent(settingsFragment.activity, IntroActivity.class);
                introIntent.putExtra("isFromHelp", true);
                // The intro's result returns to this fragment's onActivityResult with request code
                // 1023.
                settingsFragment.startActivityForResult(introIntent, 1023);
                break;
            }
            case R.id.contact_rll: {
                Resources resources = settingsFragment.activity.getResources();
                String[] addressTo = new String[]{AppUtils.getSupportEmail()};
                // The subject is the app name, the inquiry label, the customer id label and the
                // stored customer id, joined by single spaces.
                String subject = AppUtils.getAppName(settingsFragment.activity) + " " + AppUtils.getStringResource(R.string.inquary_text) + " "
                        + AppUtils.getStringResource(R.string.customer_id_text) + " "
                        + settingsFragment.settings.getStringValue(PreferenceHelper.PrefKey.APP_CUSTOMER_ID, true);
                AppUtils.sendEmail(settingsFragment.activity, addressTo, subject, resources.getString(R.string.app_rater_email_via_header));
                break;
            }
            case R.id.btn_request_app:
                Intent intent2 = new Intent(settingsFragment.getActivity(), RequestAnAppActivity.class);
                settingsFragment.startActivity(intent2);
                break;
            case R.id.data_pack:
                // The data pack, about, smart load and help rows share one pattern: a fixed
                // address, a localized title and the MenuSection route passed to openWebPage.
                String url = "http://datapacks.example";
                String policiesTitle = AppUtils.getStringResource(R.string.data_packs);
                String policiesType = MenuSection.DATA_PACKS.getRoute();
                settingsFragment.openWebPage(url, policiesTitle, policiesType);
                break;
            case R.id.about_rll:
                String urlAbout = "http://portal.example/about.html";
                String aboutTitle = AppUtils.getStringResource(R.string.about);
                String aboutType = MenuSection.ABOUT.getRoute();
                settingsFragment.openWebPage(urlAbout, aboutTitle, aboutType);
                break;
            case R.id.smart_load_rll:
                String urlSmartLoad = "http://load.example/promo500";
                String smartloadTitle = AppUtils.getStringResource(R.string.smart_load);
                String smartType = MenuSection.SMART_LOAD.getRoute();
                settingsFragment.openWebPage(urlSmartLoad, smartloadTitle, smartType);
                break;
            case R.id.btn_help:
                String urlHelp = "http://portal.example/help.html";
                String helpTitle = AppUtils.getStringResource(R.string.help);
                String helpType = MenuSection.HELP.getRoute();
                settingsFragment.openWebPage(urlHelp, helpTitle, helpType);
                break;

            case R.id.sign_out_rll:
                // Unlike btn_sign_out, this row always uses application-level logout with no brand
                // or registration check.
                BaseFreewayApplication2.getInstance().handleLogout(true);
                break;

            case R.id.roamfree_btn_policies:
                // Same extras as btn_policies, so both rows open the same policies screen.
                Intent intentRoamFreePolicies = new Intent(settingsFragment.getActivity(), WebViewActivity.class);
                intentRoamFreePolicies.putExtra("open_policies_fragment", true);
                intentRoamFreePolicies.putExtra("com.meltario.freeway.android.extra.type", AppUtils.getStringResource(R.string.policies_text));
                settingsFragment.startActivity(intentRoamFreePolicies);
                break;
        }
    }
}
