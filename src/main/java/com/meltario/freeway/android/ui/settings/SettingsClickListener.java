/*
 * Single click handler for the settings screen that dispatches on the clicked view's id. It covers
 * hiding the keyboard, saving a VPN server ip, port and secret, and a version tap on the company
 * name when EnvironmentManager.isStaging() is true. It also covers saving a custom location,
 * setting the operator id for force eligibility, and opening a typed URL in WebViewOfferActivity.
 * Ids it does not recognise are ignored.
 */
package com.meltario.freeway.android.ui.settings;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.resources.R;
import app.resources.ResourceIds;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.EnvironmentManager;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.ui.BaseActivity;
import com.meltario.freeway.android.ui.WebViewOfferActivity;
import com.meltario.vpn.api.VpnBase;

class SettingsClickListener implements View.OnClickListener {

        final BaseSettingsFragment fragment;

        SettingsClickListener(BaseSettingsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.setting_container) {
                ((BaseActivity) fragment.activity).hideKeyboard();
            } else if (viewId == R.id.save_configuration) {
                String ip = fragment.serverIpEdit.getEditableText().toString();
                String port = fragment.serverPortEdit.getEditableText().toString();
                String secret = fragment.serverSecretEdit.getEditableText().toString();

                // The ip and port must contain a non-whitespace character, while the secret only
                // has to be non-empty. If any check fails, the fill_the_value message is shown
                // instead.
                if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port) && !TextUtils.isEmpty(secret)
                        && ip.trim().length() != 0 && port.trim().length() != 0
                        && secret.length() != 0) {
                    // The new values are applied, and the VPN stopped if connected, only when at
                    // least one of them differs from what VpnBase currently returns (compared
                    // ignoring case). Saving identical values does nothing.
                    if (!ip.equalsIgnoreCase(VpnBase.getAuthMap())
                            || !port.equalsIgnoreCase(VpnBase.getVpnPort())
                            || !secret.equalsIgnoreCase(VpnBase.getConfigString())) {

                        fragment.applyVpnIp(ip);
                        fragment.applyVpnPort(port);
                        fragment.applyVpnSecret(secret);

                        fragment.stopVpnIfConnected();
                    }
                } else {
                    fragment.showMessage(fragment.getResources().getString(ResourceIds.fill_the_value));
                }
            } else if (viewId == R.id.company_name_container){

                // Version taps are handled only in staging; elsewhere this click does nothing.
                if ((EnvironmentManager.isStaging())) {
                    ((BaseActivity) fragment.activity).hideKeyboard();
                    fragment.handleVersionTap();
                }
            } else if (viewId == R.id.save_custom_location) {
                fragment.saveCustomLocation();
            } else if (viewId == R.id.btn_operator_id_for_force_eligible) {
                String operatorId = fragment.operatorIdEdit.getText().toString();
                // A blank or whitespace-only entry falls back to 3006, which is written into the
                // field and stored, with a toast shown.
                if (TextUtils.isEmpty(operatorId) || operatorId.trim().length() == 0) {
                    AppUtils.showToastResource(ResourceIds.setting_default_value, Toast.LENGTH_SHORT, false);
                    operatorId = String.valueOf(3006);
                    fragment.operatorIdEdit.setText(operatorId);
                }
                // Other non-numeric text, surrounding spaces or a number outside int range make
                // Integer.parseInt throw NumberFormatException.
                int opId = Integer.parseInt(operatorId);
                fragment.settings.setInt(PrefKey.OPERATOR_ID_FOR_FORCE_ELIGIBLE, opId, true);
                // As in ForceEligibleToggleListener, the refresh timer restarts only when the app
                // is marked force eligible.
                if (fragment.settings.getBooleanValue(PrefKey.IS_APP_FORCE_ELIGIBLE, true)) {
                    fragment.catalogManager.restartRefreshTimer();
                }
            } else if(viewId == R.id.open_url_btn) {
                // Trimmed, so whitespace-only input counts as blank. A non-blank URL is passed to
                // WebViewOfferActivity under the debugUrl extra.
                String url = fragment.urlEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(url)) {
                    AppUtils.showToast(AppUtils.getStringResource(ResourceIds._debug_url_toast_opening_webview) + url, Toast.LENGTH_LONG, false);
                    Intent intent = new Intent(fragment.activity, WebViewOfferActivity.class);
                    intent.putExtra("debugUrl", url);
                    fragment.activity.startActivity(intent);
                } else {
                    // empty url
                    AppUtils.showToast(AppUtils.getStringResource(ResourceIds._debug_url_toast_url_blank), Toast.LENGTH_LONG, false);
                }

            }
        }
}
