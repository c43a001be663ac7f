/*
 * Observer of claim results that hands each change to the detail activity's UI thread, wrapping
 * this listener and the changed value in a ClaimResultRunnable.
 */
package com.meltario.freeway.android.ui;

import app.binding.Observables.Value;
import app.binding.Observables.ValueObserver;
import com.meltario.freeway.android.ClaimManager.ClaimResult;

class OfferStateDispatchListener extends ValueObserver<ClaimResult> {
    final OffersAndRewardDetailActivity activity;

    OfferStateDispatchListener(OffersAndRewardDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Value<ClaimResult> value, Object... args) {
        this.activity.runOnUiThread(new ClaimResultRunnable(this, value));
    }
}
