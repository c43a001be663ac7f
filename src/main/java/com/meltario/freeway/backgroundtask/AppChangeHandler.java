/*
 * Reacts to app-change messages by reading flags and names from the message Bundle and driving the
 * shared RunningAppChecker: its overlay state, offer dialogs, heads-up or transparent
 * notifications, and VPN restart. Nothing runs unless an auth token is stored. Sponsored-app
 * messages pass through a chain of VPN request states and live VPN state, with currentOfferPackage
 * and offerAppName kept on the checker so that repeated messages for the same app do not relaunch
 * dialogs. Any message that arrives while the request state is CONNECTING_REQUEST ends with
 * restartVpnIfNeeded.
 */
package com.meltario.freeway.backgroundtask;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.AppUtils.AppFlag;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.backgroundtask.RunningAppChecker.VpnRequestState;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.api.VpnState;
import com.meltario.vpn.cache.UsageEntry;

import java.util.Map;

import app.core.util.Logger;

class AppChangeHandler extends Handler {

    final RunningAppChecker manager;

    AppChangeHandler(RunningAppChecker manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        // An empty auth token makes the whole message a no-op, including overlay updates.
        if (!TextUtils.isEmpty(manager.settings.getStringValue(PrefKey.APP_AUTH_TOKEN, true))) {
            if (msg.getData().getBoolean("key_is_sponsored_app", false)) {
                // offerAppName is cleared on every sponsored message and only refilled when the
                // VPN request state qualifies below.
                manager.offerAppName = "";
                String packagename = msg.getData().getString("packagename");
                String topPackageName = msg.getData().getString("key_top_package_name");
                // A background app or this app's own package resets the dialog flag and
                // currentOfferPackage, so the next foreground sponsored app counts as new at the
                // equality check below.
                if ((msg.getData().getBoolean("key_is_foreground_app", false) == false || TextUtils.equals(packagename, manager.ownPackageName) == true)) {
                    AppFlag.IS_NOTIFICATION_DIALOG_OK_SELECTED.setFlagValue(false);
                    manager.currentOfferPackage = "";
                    String appName = msg.getData().getString("key_app_name");
                    manager.updateOverlayState(false);
                } else {
                    // Only these three request states can launch dialogs; any other state just
                    // hides the overlay.
                    if (manager.vpnRequestState == VpnRequestState.CONNECTED || manager.vpnRequestState == VpnRequestState.CONNECTING_REQUEST || manager.vpnRequestState == VpnRequestState.CONNECT_VPN) {
                        manager.offerAppName = msg.getData().getString("key_app_name");
                        // Case-insensitive dedupe: a second message naming the same app, with no
                        // reset between, skips dialogs entirely.
                        if (!manager.currentOfferPackage.equalsIgnoreCase(manager.offerAppName)) {
                            manager.handleLaunchDialogs(packagename);
                            manager.currentOfferPackage = manager.offerAppName;
                            // In CONNECT_VPN the dialogs are launched but the overlay is then
                            // hidden.
                            if (manager.vpnRequestState != VpnRequestState.CONNECT_VPN) {
                                // The overlay shows only when the VPN is really connected and the
                                // package is among the reward manager's sponsored packages.
                                if (VpnBase.getVpnState() == VpnState.CONNECTED && manager.rewardManager.getSponsoredPackages().contains(packagename)) {
                                    manager.updateOverlayState(true);
                                    if (sdk.common.ui.util.AppUtils.getConnections() != null && sdk.common.ui.util.AppUtils.getConnections().containsKey(packagename)) {
                                        UsageEntry usageEntry = sdk.common.ui.util.AppUtils.getConnections().get(packagename);
                                        if(usageEntry != null) {
                                            // A data limit of exactly -1 saves the launch state
                                            // with true; any other limit saves it with false.
                                            if (usageEntry.getDataLimit() == -1) {
                                                manager.saveLaunchState(manager.rewardManager.appendUsageLog(packagename), true);
                                            } else {
                                                manager.saveLaunchState(manager.rewardManager.appendUsageLog(packagename), false);
                                            }
                                        } else{
                                            Logger.info(RunningAppChecker.logTag, "UsageMap is Null in map so Not Able To Show Sponsor Notification Message");
                                        }
                                    } else {
                                        Logger.info(RunningAppChecker.logTag, "Package to UsageMap is Null so Not Able To Show Sponsor Notification Message");
                                    }
                                } else {
                                    // The offer prompt needs the show-offer preference on,
                                    // auto-connect off, and the VPN not connected; the overlay is
                                    // hidden afterwards either way.
                                    if (manager.settings.getBooleanValue(PrefKey.SHOW_TURN_ACTIVE_OFFER_MSG, true) && !manager.settings.getBooleanValue(PrefKey.AUTO_CONNECT_VPN, true) && VpnBase.getVpnState() != VpnState.CONNECTED) {
                                        // Skipped when the pending package already matches the
                                        // offer name or the package name is empty.
                                        if (manager.pendingPackage.equalsIgnoreCase(manager.offerAppName) == false && TextUtils.isEmpty(packagename) == false) {
                                            Map<String, UsageEntry> connection = sdk.common.ui.util.AppUtils.getConnections();
                                            if (connection != null && connection.containsKey(packagename)) {
                                                UsageEntry mappedApp = connection.get(packagename);
                                                if (mappedApp != null) {
                                                    long dataLimit = mappedApp.getDataLimit();
                                                    // Android Q and above get a heads-up notification;
                                                    // older versions launch the transparent notify
                                                    // instead.
                                                    if (AppUtils.isAndroidQOrAbove()) {
                                                        manager.showActiveOfferHeadsUp(dataLimit == -1);
                                                    } else {
                                                        manager.launchTransparentNotify(dataLimit == -1);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    manager.updateOverlayState(false);
                                }
                            } else {
                                manager.updateOverlayState(false);
                            }
                        }
                    } else {
                        manager.updateOverlayState(false);
                    }
                }
                // The own package is passed as null, so the restart does not target this app.
                if (manager.vpnRequestState == VpnRequestState.CONNECTING_REQUEST) {
                    if (!TextUtils.isEmpty(manager.settings.getStringValue(PrefKey.APP_AUTH_TOKEN, true)))
                        manager.restartVpnIfNeeded(TextUtils.equals(packagename, manager.ownPackageName) ? null : packagename);
                }
            } else {
                // For a non-sponsored app the restart is untargeted, and the overlay is hidden in
                // both branches.
                if (manager.vpnRequestState == VpnRequestState.CONNECTING_REQUEST) {
                    manager.restartVpnIfNeeded(null);
                    manager.updateOverlayState(false);
                } else {
                    manager.updateOverlayState(false);
                }
            }
        }
    }
}
