/*
 * Base for swipe-to-refresh screens. A pull on the refresh layout runs onRefresh, which starts the
 * sync work, and a catalog state observer registered between onCreate and onDestroy reports back.
 * Subclasses hand their SwipeRefreshLayout to setupRefresh to wire up the gesture. The offers
 * catalog and preferences come from the Injector in the constructor, so they are set before any
 * lifecycle call.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;

import app.binding.Injector;
import app.binding.Observables;
import app.core.util.LogFormatter;
import vms.com.vn.mobifonego.R;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.CountrySupportTracker;
import com.meltario.freeway.android.FreewaySDKManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.TriposoManager;
import com.meltario.freeway.android.WeatherManager;

/**
 * Base fragment for all refresh fragments
 *
 *
 */

public abstract class BaseRefreshFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
  protected final static String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI,
      "RefreshableFragment");
  SwipeRefreshLayout refreshLayout;
  protected CatalogManager offers;
  protected PreferenceHelper account;
  private Observables.ValueObserver<CatalogManager.CatalogState> statusObserver;

  public BaseRefreshFragment() {
    offers = Injector.get(CatalogManager.class);
    account = Injector.get(PreferenceHelper.class);
    // The observer holds this fragment so it can reach refreshLayout whenever the catalog state
    // changes.
    statusObserver = new RefreshStateObserver(this);
  }

  private void resetSyncState() {
    if (BrandConfig.isRoamfree()) {
      TriposoManager.getInstance().fetchHighlights();
    }

    WeatherManager.getInstance().resetWeatherSchedule(false);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    offers.catalogState.addObserver2(statusObserver);
  }

  @Override public void onDestroy() {
    super.onDestroy();

    // Removed here to pair with the registration in onCreate, so the catalog no longer calls into
    // a destroyed fragment.
    offers.catalogState.removeObserver(statusObserver);
  }

  @Override public void onRefresh() {
    // Defaults to true when the preference was never stored; when false, only the country support
    // tracker below is rescheduled.
    boolean isSupported = account.getBooleanValue(PreferenceHelper.PrefKey.IS_COUNTRY_SUPPORTED, true);

    if (isSupported) {
      resetSyncState();

      FreewaySDKManager freewaySDKManager = Injector.get(FreewaySDKManager.class);
      freewaySDKManager.checkOperatorForEligibility();
    }

    // Runs on every refresh, whether the country is supported or not.
    CountrySupportTracker tracker = Injector.get(CountrySupportTracker.class);
    tracker.reschedule(true);
  }

  @Override public void onStart() {
    super.onStart();
  }

  @Override public void onStop() {
    super.onStop();
  }

  /**
   * A null layout is ignored and leaves any earlier layout and listener in place.
   */
  protected void setupRefresh(SwipeRefreshLayout refreshLayout) {
    if (refreshLayout != null) {
      this.refreshLayout = refreshLayout;
      this.refreshLayout.setColorScheme(R.color.black_header, R.color.setting_web_link_color,
          R.color.black_header, R.color.setting_web_link_color);
      this.refreshLayout.setOnRefreshListener(this);
    }
  }
}
