/*
 * Moves focus as the third OTP digit changes. Entering a character moves focus forward to the
 * fourth field. Clearing the field moves focus back to the second field.
 */
package com.meltario.freeway.android.ui;

import android.text.Editable;
import android.text.TextWatcher;

class OtpThirdFieldWatcher implements TextWatcher {
    final MyDataSubscribeOtpActivity activity;

    OtpThirdFieldWatcher(MyDataSubscribeOtpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Typing "7" here focuses field four. Deleting the digit refocuses field two with its
        // cursor at its text length, which is 0 if that field is empty.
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
