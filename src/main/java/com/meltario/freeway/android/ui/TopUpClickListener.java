package com.meltario.freeway.android.ui;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.common.DataUnitConverter;
import com.meltario.freeway.android.common.NumberUtils;
import com.meltario.freeway.android.common.TextFormatter;

import app.core.util.Logger;
import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;

/**
 * onClick handler for the TopUp screen buttons.
 *
 * - submit_btn: Requires operator name, product code and amount. If the
 *   stored balance is zero or lower than the amount, shows the "insufficient
 *   amount" message with the minimum top-up size. Otherwise hides the status
 *   text and submits the top-up, unless a submission is already running or a
 *   top-up is still pending.
 *
 * - finish_btn: Resets the recharge section UI, records the pending topup ID
 *   as completed and clears the PIN code and topup ID preferences.
 *
 * - back_btn: Finishes the activity.
 *
 * - checktopup_statusbtn: If a pending topup ID exists, disables the button
 *   and restarts the status tracker.
 */
class TopUpClickListener implements View.OnClickListener {

    final TopUpActivity topUpActivity;

    TopUpClickListener(TopUpActivity topUpActivity) {
        this.topUpActivity = topUpActivity;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.submit_btn) {
            // Any empty field makes the tap do nothing, with no message shown.
            if (TextUtils.isEmpty(topUpActivity.operatorName)
                    || TextUtils.isEmpty(topUpActivity.productCode)
                    || TextUtils.isEmpty(topUpActivity.selectedValue)) {
                return;
            }

            double balance = NumberUtils.toDouble(
                    topUpActivity.featureFlags.getStringValue(
                            PreferenceHelper.PrefKey.BALANCE, true));
            double amount = NumberUtils.toDouble(topUpActivity.selectedValue);
            // Comparison is strict: balance 10.0 with amount 10.0 proceeds, balance 5.0 with
            // amount 10.0 is blocked. A zero balance always blocks.
            if (balance == 0.0 || balance < amount) {

                // Minimum top-up size in bytes, from DATA_RATE and MIN_TOPUP, formatted for the
                // message below.
                long minTopupBytes = AppUtils.convertDataString(
                        topUpActivity.featureFlags.getStringValue(
                                PreferenceHelper.PrefKey.DATA_RATE, true),
                        topUpActivity.featureFlags.getStringValue(
                                PreferenceHelper.PrefKey.MIN_TOPUP, true));
                DataUnitConverter.FormattedSize formattedSize = DataUnitConverter.formatBytes(
                        minTopupBytes, null, true, false,
                        TextFormatter.CaseType.NO_FORMATTING);
                topUpActivity.topUpStatusText.setVisibility(View.VISIBLE);
                topUpActivity.topUpStatusText.setText(Html.fromHtml(String.format(
                        topUpActivity.getResources().getString(ResourceIds.insufficient_amount_text),
                        formattedSize.getText())));
                return;
            }

            // 8 is View.GONE.
            topUpActivity.topUpStatusText.setVisibility(View.GONE);
            // Submits only when nothing is in flight, the button is enabled and no topup ID is
            // pending (<= 0). Flags are set before submitTopUp so repeat taps are ignored;
            // TopUpResponseHandler clears them.
            if (!topUpActivity.submitting
                    && topUpActivity.submitButton.isEnabled()
                    && topUpActivity.featureFlags.getInt(
                            PreferenceHelper.PrefKey.PENDING_TOPUP_ID, true) <= 0) {
                topUpActivity.submitting = true;
                sdk.common.ui.util.AppUtils.setViewEnabled(topUpActivity.submitButton, false);
                topUpActivity.submitTopUp();
            }
        } else if (viewId == R.id.finish_btn) {
            topUpActivity.updateRechargeSection();
            topUpActivity.offerMiddleContainer.setVisibility(View.GONE);
            topUpActivity.topUpStatusText.setVisibility(View.GONE);
            topUpActivity.offerMiddleFailContainer.setVisibility(View.GONE);
            topUpActivity.submitButton.setVisibility(View.VISIBLE);
            // Read before PENDING_TOPUP_ID is zeroed below; only a non-zero ID is recorded as
            // completed.
            if (topUpActivity.featureFlags.getInt(
                    PreferenceHelper.PrefKey.PENDING_TOPUP_ID, true) != 0) {
                topUpActivity.addCompletedPinTopUpId(
                        Integer.toString(topUpActivity.featureFlags.getInt(
                                PreferenceHelper.PrefKey.PENDING_TOPUP_ID, true)));
            }
            topUpActivity.featureFlags.storeString(PreferenceHelper.PrefKey.TOPUP_PIN_CODE, null, true);
            topUpActivity.featureFlags.storeString(PreferenceHelper.PrefKey.PIN_BASED_TOPUP_INSTRUCTION, null, true);
            // Zeroing this allows the submit guard to pass again.
            topUpActivity.featureFlags.setInt(PreferenceHelper.PrefKey.PENDING_TOPUP_ID, 0, true);
            topUpActivity.featureFlags.setInt(PreferenceHelper.PrefKey.PENDING_TOPUP_ID_FOR_EVENT, 0, true);
        } else if (viewId == R.id.back_btn) {
            topUpActivity.finish();
        } else if (viewId == R.id.checktopup_statusbtn) {
            int topupId = topUpActivity.featureFlags.getInt(
                    PreferenceHelper.PrefKey.PENDING_TOPUP_ID, true);
            Logger.info(TopUpActivity.TAG, "Topup Id" + topupId);
            // With no pending ID the tap does nothing.
            if (topupId != 0) {
                // Disabled and greyed here; nothing in this listener re-enables it.
                sdk.common.ui.util.AppUtils.setViewEnabled(topUpActivity.checkStatusButton, false);
                topUpActivity.checkStatusButton.setTextColor(
                        topUpActivity.getResources().getColor(R.color.silver));
                topUpActivity.statusTracker.startPolling();
                return;
            }
        }
    }
}
