/*
 * Handles the end of a login task for AuthenticateFragment, judging the outcome only from whether
 * the SDK reports itself initialized. On failure it hides the fragment's dialog, then shows a
 * toast or opens the terms of service.
 */
package com.meltario.freeway.android.ui.fragments;

import android.content.Context;
import android.widget.Toast;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freewaysdk.android.ErrorCode;
import com.meltario.freewaysdk.android.TaskCallback;

import java.util.concurrent.Future;

class LoginCallback implements TaskCallback {
    final AuthenticateFragment fragment;
    final boolean retryOnFailure;
    final Context context;

    LoginCallback(AuthenticateFragment fragment, boolean retryOnFailure, Context context) {
        this.fragment = fragment;
        this.retryOnFailure = retryOnFailure;
        this.context = context;
    }

    @Override
    public void onResult(ErrorCode status) {

        // The ErrorCode is not read, and when the SDK is initialized this method does nothing.
        // With retryOnFailure false the user sees a toast; with true, the terms-of-service screen
        // opens with the stored context.
        if (!fragment.sdkManager.isSdkInitialized()) {
            fragment.hideDialog();

            if (!retryOnFailure) {
                AppUtils.showToast(
                    "can not login at this time. Please try after some time",
                    Toast.LENGTH_SHORT, false);

            } else {
                fragment.openTermsOfService(context);
            }

        }
    }

    @Override
    public void onFutureSet(Future<?> future) {
    }

}
