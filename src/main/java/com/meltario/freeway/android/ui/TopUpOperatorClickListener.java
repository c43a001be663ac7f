/*
 * Handles picking an operator in the top-up screen's operator popup. It copies the operator's
 * name, id and type into the activity and saves the id in preferences. It then restyles the
 * operator label as an underlined orange change link and rebuilds the amount list from that
 * operator's denominations, capped by the computed maximum top-up.
 */
package com.meltario.freeway.android.ui;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;

import team.activities.common.R;

import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.adapter.Operator;
import com.meltario.freeway.android.amounts.AmountFilter;

class TopUpOperatorClickListener implements AdapterView.OnItemClickListener {

    final TopUpActivity activity;

    TopUpOperatorClickListener(TopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Cleared first so that amounts from a previously picked operator never remain.
        activity.denominations.clear();
        activity.operatorName = ((Operator) activity.operators.get(i)).getName();
        activity.operatorId = ((Operator) activity.operators.get(i)).getId();
        activity.operatorType = ((Operator) activity.operators.get(i)).getCode();
        activity.featureFlags.storeString(PreferenceHelper.PrefKey.OPERATOR_ID_FOR_DENOMINATION, activity.operatorId, true);
        activity.selectedOperatorText.setText(activity.operatorName);
        activity.operatorText.setText(Html.fromHtml(activity.getResources().getString(R.string.top_up_change)));
        activity.operatorText.setBackgroundColor(Color.TRANSPARENT);
        activity.arrowIcon.setVisibility(View.GONE);
        activity.operatorText.setPaintFlags(activity.operatorText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        activity.operatorText.setTextColor(activity.getResources().getColor(R.color.orange));
        try {
            int freewayBalance = activity.computeMaxTopUp();
            activity.allDenominations = activity.denominationService.lookupDenominations(activity.operatorId);
            if (activity.allDenominations != null && activity.allDenominations.size() != 0) {
                for (AmountFilter.AmountEntry amountEntry : activity.allDenominations) {
                    // Keeps amounts that do not exceed the maximum: with a maximum of 50 and
                    // entries 20, 50 and 100, only 20 and 50 stay.
                    if (amountEntry.getValue() <= freewayBalance) {
                        activity.denominations.add(amountEntry);
                    }
                }
                activity.refreshDenominationSpinner();
                activity.updateDenominationDisplay(0);
            }
            // Submit stays disabled when no amount passes the cap or the operator has no
            // denominations.
            activity.setSubmitEnabled(activity.denominations.size() > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        activity.operatorPopup.dismiss();
    }
}
