/*
 * Saves the inverse of the checkbox into SHOW_TURN_ACTIVE_OFFER_MSG on each change: checking the
 * box turns the turn-active-offer message off, and unchecking turns it back on.
 */
package com.meltario.freeway.android.ui;

import android.widget.CompoundButton;

import com.meltario.freeway.android.PreferenceHelper;

class TransparentNotifyCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TransparentNotifyActivity activity;

    TransparentNotifyCheckListener(TransparentNotifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.featureFlags.setBoolean(PreferenceHelper.PrefKey.SHOW_TURN_ACTIVE_OFFER_MSG, !isChecked, true);
    }
}
