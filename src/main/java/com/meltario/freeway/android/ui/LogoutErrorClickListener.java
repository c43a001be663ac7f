package com.meltario.freeway.android.ui;

import android.view.View;

import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.PreferenceHelper;

class LogoutErrorClickListener implements DialogHelper.DialogClickListener {
    final FreewayLauncherActivity activity;

    LogoutErrorClickListener(FreewayLauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Stores -1 as the silent logout error code before closing dialog 505.
        activity.featureFlags.setInt(PreferenceHelper.PrefKey.SILENT_LOGOUT_ERROR_CODE, -1, true);
        activity.dialogManager.dismissDialog(505);
        // Only the Roamfree brand goes on loading the app, and only when no Roamfree error screen
        // was opened instead.
        if (BrandConfig.isRoamfree() && !activity.handleRoamFreeErrors(false)) {
            activity.startAppLoading();
        }
    }
}
