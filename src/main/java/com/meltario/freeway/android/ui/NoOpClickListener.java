/*
 * Dialog button handler for the usage access dialog whose onClick does nothing at all.
 */
package com.meltario.freeway.android.ui;

import android.view.View;

import com.meltario.freeway.android.DialogHelper;

class NoOpClickListener implements DialogHelper.DialogClickListener {
    final UsageAccessDialog dialog;

    NoOpClickListener(UsageAccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
    }
}
