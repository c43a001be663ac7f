/*
 * Moves focus as the second OTP digit changes. Entering a character moves focus forward to the
 * third field. Clearing the field moves focus back to the first field.
 */
package com.meltario.freeway.android.ui;

import android.text.Editable;
import android.text.TextWatcher;

class OtpSecondFieldWatcher implements TextWatcher {
    final MyDataSubscribeOtpActivity activity;

    OtpSecondFieldWatcher(MyDataSubscribeOtpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Typing "5" here focuses field three. Deleting the digit refocuses field one with its
        // cursor at its text length, which is 1 if it holds a digit.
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
