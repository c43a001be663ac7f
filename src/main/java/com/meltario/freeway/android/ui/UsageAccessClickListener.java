/*
 * Handles the usage access dialog's confirm tap: it logs a permission onboarding event with
 * whatever SIM and network details are available, then tries to open the system usage access
 * settings. On success the dialog is dismissed and a help toast is shown. On a security error the
 * dialog is replaced by an OK dialog with id 522 that brings it back through
 * UsageAccessDialogClickListener. Other launch failures only show a toast and leave the dialog
 * open.
 */
package com.meltario.freeway.android.ui;

import android.widget.Toast;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.context.AppContext;
import app.binding.Injector;
import app.resources.ResourceIds;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.analytics.MetricsTracker;

import java.util.HashMap;
import java.util.Map;

class UsageAccessClickListener implements View.OnClickListener {
    final UsageAccessDialog notificationPermissionDialog;

    UsageAccessClickListener(UsageAccessDialog notificationPermissionDialog) {
        this.notificationPermissionDialog = notificationPermissionDialog;
    }

    @Override
    public void onClick(View v) {
        // Set before any tracking or launch, so it stays true even when the launch fails.
        this.notificationPermissionDialog.visible = true;
        MetricsTracker metricsTracker = Injector.get(MetricsTracker.class);
        String mobileNetworkType = NetworkUtils.getNetworkOperatorName2(AppContext.getContext());
        String[] simOperatorParts = NetworkUtils.getSimOperatorParts(AppContext.getContext());
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put(MetricsTracker.EventField.screenName.toString(), MetricsTracker.OnboardingStep.PERMISSION.toString());
        // mcc and mnc are added only when the SIM operator split returns parts, and the operator
        // name only when non-empty, so the event may carry just the screen name.
        if (simOperatorParts != null && simOperatorParts.length > 0) {
            valueMap.put(MetricsTracker.EventField.mcc.toString(), simOperatorParts[0]);
            valueMap.put(MetricsTracker.EventField.mnc.toString(), simOperatorParts[1]);
        }
        if (!TextUtils.isEmpty(mobileNetworkType)) {
            valueMap.put(MetricsTracker.EventField.operatorName.toString(), mobileNetworkType);
        }
        metricsTracker.trackEvent(MetricsTracker.EventType.PREREGISTER_SCREEN, valueMap);
        try {
            // Plain action string for Android's usage access settings screen, the same value as
            // Settings.ACTION_USAGE_ACCESS_SETTINGS.
            Intent settingsIntent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
            this.notificationPermissionDialog.context.startActivity(settingsIntent);
            // Brings the app back to the front once the user grants access there.
            new UsageStatsWatcher(this.notificationPermissionDialog.context).startWatching();
            this.notificationPermissionDialog.dialog.dismiss();
            AppUtils.showToast(AppUtils.getStringResource(ResourceIds.enable_usage_access_help_overlay_msg), Toast.LENGTH_LONG, false);
        } catch (SecurityException e) {
            // Settings screen not reachable: ask the user to open it manually
            this.notificationPermissionDialog.dialog.dismiss();
            this.notificationPermissionDialog.controller.showOkDialog(AppUtils.getStringResource(ResourceIds.dialog_header_alert),
                    AppUtils.getStringResource(ResourceIds.open_phone_usage_access_setting_manualy), 522, new UsageAccessDialogClickListener(this));
        } catch (ActivityNotFoundException e) {
            // Here and in the catch below the dialog is not dismissed, so the user can tap again.
            AppUtils.showToast(AppUtils.getStringResource(ResourceIds.can_not_launch), Toast.LENGTH_LONG, false);
        } catch (Exception e) {
            AppUtils.showToast(AppUtils.getStringResource(ResourceIds.can_not_launch), Toast.LENGTH_LONG, false);
        }
    }
}
