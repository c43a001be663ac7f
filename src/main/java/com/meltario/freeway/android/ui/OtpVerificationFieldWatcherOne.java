/*
 * Handles text changes for a VerificationActivity OTP field. Non-empty text moves focus to that
 * activity's otpField3, and empty text moves focus back to otpField1.
 */
package com.meltario.freeway.android.ui;

import android.text.Editable;
import android.text.TextWatcher;

class OtpVerificationFieldWatcherOne implements TextWatcher {
    final VerificationActivity activity;

    OtpVerificationFieldWatcherOne(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Typing "2" focuses otpField3. Deleting it refocuses otpField1 with the cursor after its
        // text, for example at 1 when that field holds a digit.
        if (charSequence.toString().length() > 0) {
            this.activity.otpField3.requestFocus();
            return;
        }
        this.activity.otpField1.requestFocus();
        this.activity.otpField1.setSelection(this.activity.otpField1.getText().toString().length());
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
