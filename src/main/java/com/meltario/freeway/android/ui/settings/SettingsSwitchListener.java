/*
 * Handles every settings toggle on the settings fragment by dispatching on the id of the switch or
 * checkbox that changed. Most branches store the new state in the fragment's preference helper,
 * and some also push it into the SDK, the VPN layer or the catalog manager. When a change is
 * refused (no SDK, an SDK error, no network, not eligible, a VPN state that is neither connected
 * nor idle, or a test phone number), the widget is flipped back while its listener is detached, so
 * the revert does not re-enter this method. All state is read from and written to fields of the
 * owning fragment.
 */
package com.meltario.freeway.android.ui.settings;

import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import app.resources.ResourceIds;
import vms.com.vn.mobifonego.R;
import app.binding.Injector;
import app.core.util.CommonUtils;
import app.core.util.ConnectivityUtil;
import app.core.util.Logger;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BaseFreewayApplication;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.EndpointConfig;
import com.meltario.freeway.android.EnvironmentManager;
import com.meltario.freeway.android.OperatorUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.WeatherManager;
import com.meltario.freeway.android.analytics.ErrorReporter;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.analytics.MetricsTracker.EventField;
import com.meltario.freeway.android.analytics.MetricsTracker.EventType;
import com.meltario.freeway.android.endpoints.ApiEndpoints;
import com.meltario.freeway.android.ui.BaseActivity;
import com.meltario.freeway.android.vpn.ui.VpnBaseActivity;
import com.meltario.freewaysdk.android.ErrorCode;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.api.VpnState;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Change listener attached to several widgets; it keeps no state of its own and acts only through
 * the fragment.
 */
class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Owning fragment, whose settings, SDK, managers and widgets every branch reads or changes.
     */
    final BaseSettingsFragment fragment;

    SettingsSwitchListener(BaseSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch below compares this id with a resource id, and ids with no branch are
        // ignored.
        int id = buttonView.getId();
        if (id == R.id.switch_simulation) {
            // Simulation can change only once the SDK is initialized; otherwise the toggle is
            // undone and a message is shown.
            if (fragment.sdk.isSdkInitialized()) {
                // The new switch state is stored first, so it is saved before either branch below
                // runs.
                fragment.settings.storeBoolean(PreferenceHelper.PrefKey.SIMULATE_NETWORK, isChecked, true);
                if (!isChecked) {
                    fragment.simulationRadioGroup.setVisibility(View.GONE);
                    // Turning simulation off resets the stored network choice to 0, clears the
                    // carrier override, drops the VPN manager's listener and sets the SDK's
                    // simulated network to 0.
                    fragment.settings.storeInt(PreferenceHelper.PrefKey.SIMULATE_NETWORK_NAME, 0, true);
                    OperatorUtils.setCarrierOverride(OperatorUtils.CarrierType.NONE);
                    fragment.vpnManager.clearListener();
                    fragment.sdk.setSimulatedNetwork(0);
                } else {
                    fragment.simulationRadioGroup.setVisibility(View.VISIBLE);
                    // Turning simulation on shows the network choices and lets the fragment apply
                    // the one currently selected.
                    fragment.applySimulationNetwork();
                }
            } else {
                // Revert the switch without triggering the listener again
                fragment.simulationSwitch.setOnCheckedChangeListener(null);
                // By the time this runs the switch already shows isChecked, so setting !isChecked
                // restores the state it had before the tap.
                fragment.simulationSwitch.setChecked(!isChecked);
                // The fragment's shared checkChangeListener is reattached here, not this instance.
                fragment.simulationSwitch.setOnCheckedChangeListener(fragment.checkChangeListener);
                fragment.showMessage(fragment.getResources().getString(ResourceIds.sdk_not_initialize));
            }
        } else if (id == R.id.check_force_eligible) {
            // The preference is written before the SDK call, so a rejected value has to be written
            // back as well.
            fragment.settings.storeBoolean(PreferenceHelper.PrefKey.IS_APP_FORCE_ELIGIBLE, isChecked, true);
            // Any result other than ErrorCode.NONE counts as a failure; the message is shown, the
            // checkbox is flipped back and the preference is restored to !isChecked.
            if (ErrorCode.NONE != fragment.sdk.setForceEligible(isChecked)) {
                fragment.showMessage(fragment.getResources().getString(ResourceIds.force_eligible_message));
                fragment.checkForceEligible.setOnCheckedChangeListener(null);
                fragment.checkForceEligible.setChecked(!isChecked);
                fragment.settings.storeBoolean(PreferenceHelper.PrefKey.IS_APP_FORCE_ELIGIBLE, !isChecked,
                        true);
                // Reattached only after both the widget and the preference are restored, so the
                // flip-back never reaches this method.
                fragment.checkForceEligible.setOnCheckedChangeListener(this);
            }
            // The eligibility and status refreshes run whether the SDK accepted the change or not.
            fragment.catalogManager.refreshEligibility();
            fragment.catalogManager.refreshStatus();
        } else if (id == R.id.add_via_Header) {
            fragment.settings.storeBoolean(PreferenceHelper.PrefKey.APP_ADD_VIA_HEADER, isChecked, true);
        } else if (id == R.id.should_consider_operator_id) {
            fragment.settings.storeBoolean(PreferenceHelper.PrefKey.SHOULD_CONSIDER_OPERATOR_ID, isChecked,
                    true);
        } else if (id == R.id.notify_on_wifi) {
            fragment.settings.storeBoolean(PreferenceHelper.PrefKey.NOTIFY_ON_WIFI, isChecked, true);
        } else if (id == R.id.auto_turn_on_vpn) {
            Log.d(BaseSettingsFragment.TAG, "Auto turn on vpn is Checked: " + isChecked);
            fragment.settings.storeBoolean(PreferenceHelper.PrefKey.AUTO_CONNECT_VPN, isChecked, true);
        } else if (id == R.id.location_restriction) {
            fragment.settings.storeBoolean(PreferenceHelper.PrefKey.ENABLE_LOCATION_SETTINGS, isChecked, true);
            // The catalog manager is fetched from the injector here, not from the fragment, and is
            // told to refresh with the new flag.
            Injector.get(CatalogManager.class).onRefreshRequested(isChecked);
        } else if (id == R.id.use_production_server) {
            // The environment flag is set and stored before the base URL is read from the same
            // settings a line later.
            EnvironmentManager.setProduction(isChecked);
            fragment.settings.storeBoolean(PreferenceHelper.PrefKey.IS_PRODUCTION, isChecked, true);

            final String apiUrl = ApiEndpoints.getApiBaseUrl(fragment.settings);
            fragment.settings.storeString(PreferenceHelper.PrefKey.SANDBOX_KEY,
                    EndpointConfig.getTestAppId(), true);
            // The VPN layer is pointed at the newly derived API base URL.
            VpnBase.setCustomEndpoint(apiUrl);

            ((BaseFreewayApplication) fragment.getActivity().getApplication()).handleLogout(true, new int[0]);
        } else if (id == R.id.per_app_stats) {
            // Acts only when the stored value (true if none is stored) differs from the new state.
            // For example, with true stored and the box unchecked, false != true and the change is
            // handled; with equal values nothing happens.
            if (fragment.settings.getBooleanValue(PreferenceHelper.PrefKey.IS_PER_APP_META_DATA,
                    true) != isChecked) {
                final boolean isConnectedDisconnected;
                // Only CONNECTED or IDLE allow the change; any other VPN state takes the rejection
                // branch further down.
                if (VpnBase.getVpnState() == VpnState.CONNECTED ||
                        VpnBase.getVpnState() == VpnState.IDLE) {
                    isConnectedDisconnected = true;

                } else {
                    isConnectedDisconnected = false;
                }

                Logger.warn(BaseSettingsFragment.TAG, "isConnectedDisconnected:" + isConnectedDisconnected);
                if (isConnectedDisconnected) {
                    // If the SDK reports the user as not eligible for sponsorship, the checkbox is
                    // restored, an OK dialog explains why, and the error is reported with the
                    // ineligibility cause.
                    if (!fragment.sdk.isEligibleForSponsorship()) {
                        fragment.perAppStatsCheck.setOnCheckedChangeListener(null);
                        fragment.perAppStatsCheck.setChecked(!isChecked);
                        fragment.perAppStatsCheck.setOnCheckedChangeListener(this);
                        ((BaseActivity) fragment.activity).dialogManager.showOkDialog(
                                fragment.getResources().getString(ResourceIds.dialog_header_alert),
                                fragment.getResources().getString(
                                        ResourceIds.dialog_not_eligible_for_sponsorship),
                                2020
                        );
                        ErrorReporter.getInstance().reportError(
                                ResourceIds.dialog_not_eligible_for_sponsorship,
                                ResourceIds.
                                        error_cause_ineligible_for_setting_app_per_meta_data,
                                new Object[0]);
                    } else {
                        // The new per-app setting is applied first and then the fragment stops the
                        // VPN if it is connected.
                        fragment.setPerAppMetaData(isChecked);
                        fragment.stopVpnIfConnected();
                        Logger.info(BaseSettingsFragment.TAG, "per App meta data set.:" + isChecked);
                    }

                } else {
                    // The listener is detached before the message and the revert, so restoring
                    // !isChecked does not re-enter this branch.
                    fragment.perAppStatsCheck.setOnCheckedChangeListener(null);
                    fragment.showMessage(fragment.getResources().getString(
                            ResourceIds.connect_disconnect_state));
                    fragment.perAppStatsCheck.setChecked(!isChecked);
                    fragment.perAppStatsCheck.setOnCheckedChangeListener(this);
                    // The error is reported with the cause for a VPN that is neither connected nor
                    // idle.
                    ErrorReporter.getInstance().reportError(
                            ResourceIds.dialog_not_eligible_for_sponsorship,
                            ResourceIds.
                                    error_cause_vpn_connecting_disconnecting_setting_app_per_meta_data,
                            new Object[0]);
                }

            }

        } else if (id == R.id.switch_launch_service) {
            // One detail map serves both branches below; it only ever receives the on_or_off
            // field.
            Map<String, Object> eventDetail = new HashMap<>();
            // With auto-connect enabled this switch connects or disconnects the VPN directly;
            // otherwise it only stores the auto-connect preference.
            if (fragment.autoConnectEnabled) {
                // The network state is read twice, and either NOT_CONNECTED or NO_CONNECTION
                // counts as no network.
                if (ConnectivityUtil.getNetworkState(fragment.activity)
                        == ConnectivityUtil.NetworkState.NOT_CONNECTED
                        || ConnectivityUtil.getNetworkState(fragment.activity)
                        == ConnectivityUtil.NetworkState.NO_CONNECTION) {
                    fragment.launchServiceSwitch.setOnCheckedChangeListener(null);
                    // Negating isChecked() restores the previous state, because the switch already
                    // shows the new one.
                    fragment.launchServiceSwitch
                            .setChecked(!fragment.launchServiceSwitch.isChecked());
                    fragment.launchServiceSwitch.setOnCheckedChangeListener(this);
                    fragment.showMessage(fragment.getResources().getString(
                            ResourceIds.dialog_no_internet_connection_message));

                } else if (!fragment.sdk.isEligibleForSponsorship()) {
                    fragment.launchServiceSwitch.setOnCheckedChangeListener(null);
                    fragment.launchServiceSwitch
                            .setChecked(!fragment.launchServiceSwitch.isChecked());
                    fragment.launchServiceSwitch.setOnCheckedChangeListener(this);
                    // Only the first matching reason gets a dialog, checked in order: Wi-Fi, no
                    // recent operator, roaming, no active offers, and otherwise a general
                    // not-eligible message.
                    DialogHelper dialogHelper = ((BaseActivity) fragment.activity).dialogManager;

                    // Explain why sponsored data is not available
                    if (AppUtils.isOnWifi()) {
                        dialogHelper.showOkDialog(
                                fragment.getResources().getString(
                                        ResourceIds.dialog_header_alert),
                                fragment.getResources().getString(
                                        ResourceIds.sponsored_data_is_only_available_through_a_cellular_connection),
                                2020
                        );
                    } else if (fragment.settings.getInt(PreferenceHelper.PrefKey.RECENT_OPERATOR_ID,
                            true) == -1) {
                        // A stored RECENT_OPERATOR_ID of -1 is read as having no participating
                        // mobile operator.
                        dialogHelper.showOkDialog(
                                fragment.getResources().getString(
                                        ResourceIds.dialog_header_alert),
                                fragment.getResources().getString(
                                        ResourceIds.you_are_not_connected_to_a_participating_mobile_operator),
                                2020
                        );
                    } else if (ConnectivityUtil.getNetworkState(fragment.getActivity())
                            .isRoaming()) {
                        // The roaming check uses the activity's current network state.
                        dialogHelper.showOkDialog(
                                fragment.getResources().getString(
                                        ResourceIds.dialog_header_alert),
                                fragment.getResources().getString(
                                        ResourceIds.your_cellular_connection_seems_to_be_in_a_roaming_state),
                                2020
                        );
                    } else if (!fragment.catalogManager.hasActiveOffers()) {
                        // Reached only when the network is cellular, an operator id is stored and
                        // there is no roaming, yet no offer is active.
                        dialogHelper.showOkDialog(
                                fragment.getResources().getString(
                                        ResourceIds.dialog_header_alert),
                                fragment.getResources().getString(
                                        ResourceIds.at_least_one_offer_must_be_active),
                                2020
                        );
                    } else {
                        // Fallback when none of the specific causes above applies.
                        dialogHelper.showOkDialog(
                                fragment.getResources().getString(
                                        ResourceIds.dialog_header_alert),
                                fragment.getResources().getString(ResourceIds
                                        .dialog_not_eligible_for_sponsorship),
                                2020);
                    }

                } else if (!fragment.catalogManager.hasActiveOffers()) {
                    // Eligible, but with no active offers the toggle is still undone and the user
                    // is told that one offer must be active.
                    fragment.launchServiceSwitch.setOnCheckedChangeListener(null);
                    fragment.launchServiceSwitch
                            .setChecked(!fragment.launchServiceSwitch.isChecked());
                    fragment.launchServiceSwitch.setOnCheckedChangeListener(this);
                    ((BaseActivity) fragment.activity).dialogManager.showOkDialog(
                            fragment.getResources().getString(ResourceIds.dialog_header_alert),
                            fragment.getResources().getString(
                                    ResourceIds.at_least_one_offer_must_be_active),
                            2020
                    );
                } else {
                    ((VpnBaseActivity) fragment.activity).setCancelListener(fragment);
                    ((VpnBaseActivity) fragment.activity).connectOrDisconnectVpn();
                    // The metric is sent only after the VPN connect or disconnect call has been
                    // made, and only on this fully allowed path.
                    MetricsTracker metricsTracker =
                            Injector.get(MetricsTracker.class);
                    if (isChecked) {

                        // The event records "1" for on and "0" for off.
                        eventDetail.put(MetricsTracker.EventField.on_or_off.toString(), "1");
                        metricsTracker.trackEvent(MetricsTracker.EventType.FREEWAY_TUNNEL_SWITCH,
                                eventDetail);
                    } else {
                        eventDetail.put(MetricsTracker.EventField.on_or_off.toString(), "0");
                        metricsTracker.trackEvent(MetricsTracker.EventType.FREEWAY_TUNNEL_SWITCH,
                                eventDetail);
                    }
                }
            } else {
                // Without auto-connect, the switch is stored under the same key that the
                // auto_turn_on_vpn branch writes.
                fragment.settings.storeBoolean(PreferenceHelper.PrefKey.AUTO_CONNECT_VPN, isChecked, true);
                MetricsTracker metricsTracker =
                        Injector.get(MetricsTracker.class);
                if (isChecked) {
                    eventDetail.put(EventField.on_or_off.toString(), "1");
                    metricsTracker.trackEvent(EventType.FREEWAY_TUNNEL_SWITCH,
                            eventDetail);
                } else {
                    eventDetail.put(EventField.on_or_off.toString(), "0");
                    metricsTracker.trackEvent(EventType.FREEWAY_TUNNEL_SWITCH,
                            eventDetail);
                    // Only turning the switch off disconnects the VPN; turning it on stores the
                    // preference and records the event without connecting.
                    VpnBase.disconnectVpn();
                }
                // The offer list is refreshed in both cases once the preference and the event are
                // handled.
                fragment.refreshOfferList();
            }


        } else if (id == R.id.device_wide_vpn_lollipop_and_above) {
            Logger.info(BaseSettingsFragment.TAG, "Device Wide Vpn: " + isChecked);
            // The stored value and the pause flag are opposite: unchecked stores false and pauses
            // the VPN.
            fragment.settings.storeBoolean(PreferenceHelper.PrefKey.DEVICE_WIDE_VPN, isChecked, true);
            VpnBase.setPaused(!isChecked);
            // The fragment stops the VPN if it is connected after the pause state changes.
            fragment.stopVpnIfConnected();
            // The block-non-sponsored control's visibility follows this switch only when
            // sdk.common.ui.util.AppUtils.isSynced(). Otherwise it is left as it is.
            if (sdk.common.ui.util.AppUtils.isSynced()) {
                if (isChecked) {
                    // The block-non-sponsored checkbox is shown only while device-wide VPN is on.
                    fragment.blockNonSponsoredCheck.setVisibility(View.VISIBLE);
                } else {
                    fragment.blockNonSponsoredCheck.setVisibility(View.GONE);
                }
            }
        } else if (id == R.id.block_non_sponsored_data) {
            Logger.info(BaseSettingsFragment.TAG, "Block Non Sponsored Data: " + isChecked);
            // The preference and the VPN blocking flag are set to the same value, one after the
            // other.
            fragment.settings.storeBoolean(PreferenceHelper.PrefKey.BLOCK_NON_SPONSORED_DATA, isChecked,
                    true);
            // The VPN layer receives the blocking flag directly.
            VpnBase.setBlockingEnabled(isChecked);
        } else if (id == R.id.control_offer_notification) {
            fragment.settings.storeBoolean(PreferenceHelper.PrefKey.SHOW_NOTIFICATION_FOR_NEW_OFFER,
                    isChecked, true);
        } else if (id == R.id.switch_data_notifications) {
            fragment.settings.storeBoolean(PreferenceHelper.PrefKey.ENABLE_DATA_LIMIT_NOTIFICATIONS,
                    isChecked, true);
            if (isChecked) {
                // The data notification choices are visible only while data-limit notifications
                // are on.
                fragment.dataNotificationsRadioGroup.setVisibility(View.VISIBLE);

            } else {
                fragment.dataNotificationsRadioGroup.setVisibility(View.GONE);
            }
        } else if (id == R.id.debug_stats_log) {
            // Start a fresh stats file when debug logging is turned on
            if (isChecked) {
                // The old stats file is deleted only when logging is turned on, and only if a
                // storage directory path is available; turning it off leaves the file in place.
                String directory = CommonUtils.getStorageDirectoryPath();
                if (directory != null) {
                    // Resolved as the storage directory followed by a fixed file name, the same
                    // name passed to the VPN layer below.
                    File file = new File(directory + "/USAGE_DATA_INFO.csv");
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            fragment.settings.storeBoolean(PreferenceHelper.PrefKey.IS_NEEDED_TO_WRITE_DEBUG_STATS_FILE,
                    isChecked, true);
            // The VPN layer receives the stats file name together with the new on or off state.
            VpnBase.setManaged("USAGE_DATA_INFO.csv", isChecked);
        } else if (id == R.id.show_all_rewards) {
            fragment.settings.storeBoolean(PreferenceHelper.PrefKey.SHOW_ALL_REWARDS, isChecked, true);
            // Showing all rewards changes the dashboard's content, so the dashboard is refreshed.
            fragment.catalogManager.refreshDashboard();
        } else if (id == R.id.show_usage_meter) {
            fragment.settings.storeBoolean(PreferenceHelper.PrefKey.SHOW_USAGE_METER, isChecked, true);
            // The usage meter toggle triggers the same dashboard refresh as the rewards toggle.
            fragment.catalogManager.refreshDashboard();
        } else if (id == R.id.enable_roaming) {
            // For a test phone number the roaming toggle is undone with a toast and nothing is
            // stored.
            if (WeatherManager.getInstance().isTestPhoneNumber()) {
                fragment.enableRoamingCheck.setOnCheckedChangeListener(null);
                fragment.enableRoamingCheck
                        .setChecked(!fragment.enableRoamingCheck.isChecked());
                // As in the simulation branch, the fragment's shared listener is reattached, not
                // this instance.
                fragment.enableRoamingCheck.setOnCheckedChangeListener(fragment.checkChangeListener);
                AppUtils.showToast(
                        "You are logged in with roaming phone number so can not edit", 0,
                        false);
            } else {
                fragment.settings.storeBoolean(PreferenceHelper.PrefKey.IS_ROAMING_ENABLED, isChecked, true);
                if (isChecked) {
                    fragment.locationSectionLayout.setVisibility(View.VISIBLE);
                } else {
                    // Disabling roaming resets the stored location preference to "current" before
                    // the location section is hidden.
                    fragment.settings.storeString(PreferenceHelper.PrefKey.LOCATION_PREFERENCE,
                            "current", true);
                    fragment.locationSectionLayout.setVisibility(View.GONE);
                }
                // The location selection is restored and all settings are refreshed whether
                // roaming was turned on or off.
                fragment.restoreLocationSelection();
                fragment.refreshSettings();
            }
        }
    }
}
