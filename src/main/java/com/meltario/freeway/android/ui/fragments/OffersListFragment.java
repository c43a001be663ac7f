/*
 * Abstract base for offer lists that holds the selected country code, category and HomeTab. Each
 * setter re-syncs the session and requests offers again. It also tracks a paused flag across the
 * lifecycle, starts weather location updates on create, and records a first-visit metric.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;

import app.binding.Injector;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.RewardClaimHelper;
import com.meltario.freeway.android.WeatherManager;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.AppSession;
import com.meltario.freeway.android.common.StringCallback;

import java.util.Observer;

public abstract class OffersListFragment extends OffersBaseFragment
        implements Observer, StringCallback, RewardClaimHelper.ClaimStateListener {

    public void setCategory(String category) {
        this.category = category;
        resetSyncState();
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        resetSyncState();
    }

    /**
     * Copies countryCode and category into AppSession, then requests offers for the current tab.
     * Each setter calls it after assigning its field, so every change triggers exactly one
     * request.
     */
    protected void resetSyncState() {
        AppSession.setSessionToken(countryCode);
        AppSession.setPhoneNumber(category);
        offers.requestOffers(countryCode, category, currentTab);
    }

    /**
     * Empty body; calls are a no-op in this class.
     */
    public void setRefreshing(boolean refreshing) {

    }

    protected void showHomeIntroIfFirstTime() {
        if (account.getBooleanValue(PrefKey.IS_FIRST_TIME_ON_HOME_SCREEN, true)) {
            // The flag is stored as false before the event is tracked, so the event fires only
            // once per stored preference.
            account.setBoolean(PrefKey.IS_FIRST_TIME_ON_HOME_SCREEN, false, true);
            Injector.get(MetricsTracker.class).trackEvent(MetricsTracker.EventType.SHOW_HOME_SCREEN_FIRST_TIME);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeatherManager.getInstance().registerLocationListener();
    }

    @Override public void onPause() {
        super.onPause();
        // Set on every pause and cleared on the next resume.
        paused = true;
    }

    @Override public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
        }
    }

    protected String countryCode = "";
    protected String category = "";
    protected boolean paused = false;

    /**
     * Starts on CURRENT and is overwritten by the tab click and page listeners.
     */
    public AppUtils.HomeTab currentTab = AppUtils.HomeTab.CURRENT;

    /**
     * While true, OffersClickListener ignores taps on the tab layouts.
     */
    public boolean tabSwitchLocked;

    /**
     * States reported to AppBarStateListener. Only EXPANDED enables refresh in
     * AppBarOffsetListener.
     */
    public enum AppBarState {
        EXPANDED,
        COLLAPSED,
        IDLE
    }


}
