/*
 * Stores the clicked dialog view in VerificationActivity's offersMessageView; the view must be a
 * TextView, otherwise the cast throws ClassCastException.
 */
package com.meltario.freeway.android.ui;

import android.view.View;
import android.widget.TextView;

import com.meltario.freeway.android.DialogHelper;

class OtpFieldFocusListener implements DialogHelper.DialogClickListener {
    final VerificationActivity activity;

    OtpFieldFocusListener(VerificationActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.offersMessageView = (TextView) v;
    }
}
