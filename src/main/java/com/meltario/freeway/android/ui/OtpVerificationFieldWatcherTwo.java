/*
 * Handles text changes for a VerificationActivity OTP field. Non-empty text moves focus to that
 * activity's otpField4, and empty text moves focus back to otpField2.
 */
package com.meltario.freeway.android.ui;

import android.text.Editable;
import android.text.TextWatcher;

class OtpVerificationFieldWatcherTwo implements TextWatcher {
    final VerificationActivity activity;

    OtpVerificationFieldWatcherTwo(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Typing "9" focuses otpField4. Deleting it refocuses otpField2 with the cursor after its
        // text, for example at 1 when that field holds a digit.
        if (charSequence.toString().length() > 0) {
            this.activity.otpField4.requestFocus();
            return;
        }
        this.activity.otpField2.requestFocus();
        this.activity.otpField2.setSelection(this.activity.otpField2.getText().toString().length());
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
