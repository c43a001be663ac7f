/*
 * Watches one OTP input of MyDataSubscribeOtpActivity and reacts only when that field's whole text
 * is empty, putting the cursor after the last character of otpField3; the other two TextWatcher
 * callbacks do nothing.
 */
package com.meltario.freeway.android.ui;

import android.text.Editable;
import android.text.TextWatcher;

class OtpBackspaceWatcher implements TextWatcher {
    final MyDataSubscribeOtpActivity activity;

    OtpBackspaceWatcher(MyDataSubscribeOtpActivity activity) {
        this.activity = activity;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
        // Moves focus to the third OTP field once this field is emptied.
        if (s.toString().length() <= 0) {
            this.activity.otpField3.requestFocus();
            this.activity.otpField3.setSelection(this.activity.otpField3.getText().toString().length());
        }
    }
}
