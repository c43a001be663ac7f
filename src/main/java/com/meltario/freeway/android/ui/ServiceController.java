package com.meltario.freeway.android.ui;

import app.binding.Injector;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.ConfigParamController;
import com.meltario.freeway.android.PreferenceHelper;

/**
 * Account and service state the screens ask about before showing an offer.
 */
class ServiceController {

    private ServiceController() {
    }

    /**
     * The user is on a trial, as the settings screen reads it (true if unset).
     */
    static boolean isTrialUser(PreferenceHelper settings) {
        return settings.getBooleanValue(PreferenceHelper.PrefKey.IS_TRIAL_USER, true);
    }

    /**
     * Roaming is blocked unless the server's client config enables it.
     */
    static boolean isRoamingBlocked() {
        return !AppUtils.isRoamingEnabled(Injector.get(ConfigParamController.class));
    }
}
