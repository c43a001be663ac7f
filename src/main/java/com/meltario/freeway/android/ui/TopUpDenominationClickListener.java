/*
 * Handles a tap on a top-up amount in the denomination popup and records the choice in the
 * TopUpActivity's fields. It sets the shown label, the plain selected value, the denomination
 * code, the product code looked up for the operator, and optional data-size text. Submit is
 * enabled only when both a value and a product code exist, and the popup is closed last.
 */
package com.meltario.freeway.android.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import team.activities.common.R;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.common.DataUnitConverter;
import com.meltario.freeway.android.common.TextFormatter;
import com.meltario.freeway.android.amounts.AmountFilter;

class TopUpDenominationClickListener implements AdapterView.OnItemClickListener {

    final TopUpActivity activity;

    TopUpDenominationClickListener(TopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        AmountFilter.AmountEntry entry = (AmountFilter.AmountEntry) adapterView.getItemAtPosition(position);
        // Type 0 always shows the price and clears any data size left from an earlier choice.
        if (activity.operatorType == 0) {
            String formatted = AppUtils.formatPrice(activity.featureFlags.getStringValue(PreferenceHelper.PrefKey.CURRENCY, true), activity.formatAmount(entry.getValue().doubleValue()));
            activity.topUpValueText.setText(formatted);
            // selectedValue is the entry's plain amount, not the shown price, which formatPrice may
            // group by locale ("20,000").
            activity.selectedValue = activity.formatAmount(entry.getValue().doubleValue());
            activity.selectedDenomination = entry.getCode();
            // The product code is keyed by operator and amount; for example, a value of "20000" is
            // parsed back to 20000.0 for the lookup.
            activity.productCode = activity.denominationService.lookupValue(activity.operatorId, Double.parseDouble(activity.selectedValue));
            activity.dataText.setVisibility(View.GONE);
            activity.selectedDataText = null;
            activity.selectedDataBytes = 0L;
        } else {
            // Other types show the entry name when present, else the price; the value and product
            // code come from the amount either way.
            String entryName = entry.getName();
            if (TextUtils.isEmpty(entryName)) {
                String formatted = AppUtils.formatPrice(activity.featureFlags.getStringValue(PreferenceHelper.PrefKey.CURRENCY, true), activity.formatAmount(entry.getValue().doubleValue()));
                activity.topUpValueText.setText(formatted);
            } else {
                activity.topUpValueText.setText(entryName);
            }
            activity.selectedValue = activity.formatAmount(entry.getValue().doubleValue());
            activity.selectedDenomination = entry.getCode();
            activity.productCode = activity.denominationService.lookupValue(activity.operatorId, Double.parseDouble(activity.selectedValue));
            // A data size appears only for named entries; formatBytes turns the entry's byte count
            // into display text, which is kept both on screen and in selectedDataText.
            if (!TextUtils.isEmpty(entry.getName())) {
                DataUnitConverter.FormattedSize formattedSize = DataUnitConverter.formatBytes(entry.getData(), AppUtils.getStringResource(R.string.space), true, false, TextFormatter.CaseType.NO_FORMATTING);
                activity.dataText.setText("Data : " + formattedSize.getText());
                activity.selectedDataText = formattedSize.getText();
                activity.selectedDataBytes = entry.getData();
                activity.dataText.setVisibility(View.VISIBLE);
            } else {
                // Null text and zero bytes mark that this choice carries no data size.
                activity.selectedDataText = null;
                activity.selectedDataBytes = 0L;
                activity.dataText.setVisibility(View.GONE);
            }
        }
        // Submit needs both a non-empty value and a product code.
        activity.setSubmitEnabled(!TextUtils.isEmpty(activity.selectedValue) && !TextUtils.isEmpty(activity.productCode));
        // Closed after all fields are set, whatever the submit state turned out to be.
        activity.denominationPopup.dismiss();
    }
}
