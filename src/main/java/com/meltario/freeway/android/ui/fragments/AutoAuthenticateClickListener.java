/*
 * Handles the yes and no buttons of the detected-number screen. Yes logs the choice, then asks the
 * hosting AuthenticateActivity to fetch the catalog. No switches that activity to the manual-entry
 * fragment, then logs the choice.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;
import android.view.View;

import vms.com.vn.mobifonego.R;
import com.meltario.freeway.android.ui.AuthenticateActivity;

/**
 * The Auto Authenticate Click Listener class
 */
class AutoAuthenticateClickListener implements View.OnClickListener {
    final AutoAuthenticateFragment fragment;

    AutoAuthenticateClickListener(AutoAuthenticateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.yes_btn) {
            fragment.reportUserChoice("Yes");
            ((AuthenticateActivity) fragment.getActivity()).fetchCatalog();
        } else if (viewId == R.id.no_btn) {
            // The flag makes the manual fragment show its back button and makes its
            // buildRequestParams return false.
            Bundle params = new Bundle();
            params.putBoolean("isFromSelfVerificationPage", true);
            ((AuthenticateActivity) fragment.getActivity()).showAuthFragment(false, params);
            fragment.reportUserChoice("No");
        }
    }
}
