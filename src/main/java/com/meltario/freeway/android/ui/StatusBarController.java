/*
 * Decides which status bar the screen shows and feeds it: sponsored users get the earnings bar
 * from EarnedValuesView, non-sponsored users the counter bar from CounterViewHandler. bindViews
 * must run before updateVisibility or onProgress, since both use the helpers and containers it
 * sets. register makes this object the progress listener of the injected RunningAppChecker, whose
 * onProgress calls drive the counter.
 */
package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.binding.Injector;
import vms.com.vn.mobifonego.R;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.common.CountListener;
import com.meltario.freeway.backgroundtask.RunningAppChecker;
import com.meltario.freewaysdk.android.OperatorType;

/**
 * Controller for counters etc
 *
 */
public class StatusBarController implements CountListener {

	private EarnedValuesView earnedStatusView;
	private CounterViewHandler rewardBar;
	private RelativeLayout counterContainer;
	private LinearLayout rewardStatusBarContainer;
	private RelativeLayout statusBarContainer;
	
	protected PreferenceHelper appConfig = Injector.get(PreferenceHelper.class);
	protected CatalogManager accountInfo = Injector.get(CatalogManager.class);
	
	/**
	 * Injected when the controller is built; register passes this object to it as the progress
	 * listener.
	 */
	private RunningAppChecker backgroundTaskManager = Injector.get(RunningAppChecker.class);

	private Activity activity;
	
	public StatusBarController(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Each call creates new helper objects and binds them, along with the three containers, to the
	 * given layout.
	 */
	public void bindViews(View rootView) {
		rewardBar = new CounterViewHandler(activity);
		earnedStatusView = new EarnedValuesView(activity);
		earnedStatusView.bindViews(rootView);
		rewardBar.bindViews(rootView);
		counterContainer = (RelativeLayout) rootView.findViewById(R.id.counter_container);
		rewardStatusBarContainer = (LinearLayout) rootView.findViewById(R.id.reward_status_bar_container);
		statusBarContainer = (RelativeLayout) rootView.findViewById(R.id.status_bar_container);
	}

	public void register() {
		backgroundTaskManager.setProgressListener(this);
	}
	
	/**
	 * The first matching branch wins: the ROAMFREE brand or pending eligibility hides all three
	 * containers before the operator type is read. The operator type is then compared, ignoring
	 * case, to the enum names, and a type matching neither also hides everything. Only the
	 * sponsored branch refreshes the earnings values.
	 */
	public void updateVisibility() {
		// Display "Reward Bar" for Sponsored Users, "Counters" for Non-Sponsored Users
		if (BrandConfig.getBrand() == BrandConfig.Brand.ROAMFREE || accountInfo.isEligibilityPending()) {
			rewardStatusBarContainer.setVisibility(View.GONE);
			counterContainer.setVisibility(View.GONE);
			statusBarContainer.setVisibility(View.GONE);												
		} else if (AppUtils.getOperatorType().equalsIgnoreCase(OperatorType.SPONSORED.name())) {
			statusBarContainer.setVisibility(View.VISIBLE);
			counterContainer.setVisibility(View.GONE);
			rewardStatusBarContainer.setVisibility(View.VISIBLE);
			earnedStatusView.updateEarnings();
		} else if (AppUtils.getOperatorType().equalsIgnoreCase(OperatorType.NON_SPONSORED.name())) {
			statusBarContainer.setVisibility(View.VISIBLE);
			rewardStatusBarContainer.setVisibility(View.GONE);
			counterContainer.setVisibility(View.VISIBLE);
		} else {
			rewardStatusBarContainer.setVisibility(View.GONE);
			counterContainer.setVisibility(View.GONE);
			statusBarContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onProgress(int progress) {
		// Progress reaches the counter only when not roamfree, eligibility is not pending and the
		// operator type is NON_SPONSORED, in parallel with the branch of updateVisibility that
		// shows the counter container.
		if(BrandConfig.isRoamfree() || accountInfo.isEligibilityPending()
				|| !AppUtils.getOperatorType().equalsIgnoreCase(OperatorType.NON_SPONSORED.name()))
			return;

		rewardBar.startCounter(progress);
	}
}
