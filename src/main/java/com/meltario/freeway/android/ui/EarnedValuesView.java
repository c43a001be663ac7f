/*
 * Fills the earnings status bar from the injected CatalogManager. Remaining data is formatted as a
 * number plus unit, and then either a detailed bar with pending and reward counts or an
 * empty-state bar showing that total is made visible. bindViews must run on the layout before
 * updateEarnings, which writes to the bound views.
 */
package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.binding.Injector;
import app.resources.ResourceIds;
import vms.com.vn.mobifonego.R;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.common.DataUnitConverter;
import com.meltario.freeway.android.common.TextFormatter;

public class EarnedValuesView {

	private TextView claimedEarningValue;
	private TextView earnedOffersValue;
	private TextView dataEarnedValue;
	private TextView totalEarnedText;
	private LinearLayout rewardEmptyStatusBar;
	private LinearLayout rewardStatusBar;

	/**
	 * Looked up from the Injector when the object is built; if it is null, updateEarnings leaves
	 * every view unchanged.
	 */
	protected CatalogManager accountInfo = Injector.get(CatalogManager.class);
	protected PreferenceHelper appConfig = Injector.get(PreferenceHelper.class);

	private Activity activity;

	public EarnedValuesView(Activity activity) {
		this.activity = activity;
	}

	public void bindViews(View rootView) {
		claimedEarningValue = (TextView) rootView.findViewById(R.id.claimed_earning_value_txt);
		earnedOffersValue = (TextView) rootView.findViewById(R.id.earned_offers_value_txt);
		dataEarnedValue = (TextView) rootView.findViewById(R.id.data_earned_value_txt);
		totalEarnedText = (TextView) rootView.findViewById(R.id.total_earned_txt);

		rewardEmptyStatusBar = (LinearLayout) rootView.findViewById(R.id.reward_empty_status_bar);
		rewardStatusBar = (LinearLayout) rootView.findViewById(R.id.reward_status_bar);
	}

	public void updateEarnings() {
		if(accountInfo != null) {
			long remainingData = accountInfo.getRemainingData();

			DataUnitConverter.FormattedSize size = DataUnitConverter.formatBytes(remainingData, null, false, false,
					TextFormatter.CaseType.NO_FORMATTING);
			String dataText = size.getText();
			String unitText;
			DataUnitConverter.DataUnit unit = size.getUnit();
			// Byte and kilobyte results take the label from the mb string resource and are
			// reformatted with MEGA_BYTE as the target unit; every other unit keeps the
			// formatter's own text and its unit label.
			switch (unit) {
				// Sizes below one megabyte are still shown in megabytes
				case KILO_BYTE:
				case BYTE:
					unitText = AppUtils.getStringResource(ResourceIds.mb);
					dataText = DataUnitConverter.formatBytesAs(remainingData, null, DataUnitConverter.DataUnit.MEGA_BYTE, false, false,
							TextFormatter.CaseType.NO_FORMATTING);
					break;
				default:
					unitText = DataUnitConverter.getUnitLabel(unit, false, TextFormatter.CaseType.NO_FORMATTING);
					break;
			}

			// If either count is positive the detailed bar shows both counts and the data text;
			// only when both are zero or below is the empty bar shown, with the data text as its
			// total. For example, pending 0 and rewards 2 still selects the detailed bar.
			if (accountInfo.getPendingCount() > 0 || accountInfo.getRewardCount() > 0) {
				rewardStatusBar.setVisibility(View.VISIBLE);
				rewardEmptyStatusBar.setVisibility(View.GONE);

				claimedEarningValue.setText(String.valueOf(accountInfo.getPendingCount()));
				earnedOffersValue.setText(String.valueOf(accountInfo.getRewardCount()));
				dataEarnedValue.setText(dataText + " " + unitText);
			} else {
				totalEarnedText.setText(dataText + " " + unitText);
				rewardStatusBar.setVisibility(View.GONE);
				rewardEmptyStatusBar.setVisibility(View.VISIBLE);
			}
		}
	}
}
