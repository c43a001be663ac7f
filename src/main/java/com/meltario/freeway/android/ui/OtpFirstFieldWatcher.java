package com.meltario.freeway.android.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text in the first OTP field moves focus forward to field 2.
 */
class OtpFirstFieldWatcher implements TextWatcher {
    final MyDataSubscribeOtpActivity activity;

    OtpFirstFieldWatcher(MyDataSubscribeOtpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (charSequence.toString().length() > 0) {
            this.activity.otpField2.requestFocus();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
