/*
 * A clickable text span that, when tapped, asks the fragment's activity to check build expiry and
 * hide the keyboard, and does nothing if the fragment has no activity. The activity must be both a
 * VpnBaseActivity and a BaseActivity.
 */
package com.meltario.freeway.android.ui.fragments;

import android.text.style.ClickableSpan;
import android.view.View;

import com.meltario.freeway.android.ui.BaseActivity;
import com.meltario.freeway.android.vpn.ui.VpnBaseActivity;

/**
 * The Offer clickable span class
 */
class OfferClickableSpan extends ClickableSpan {

    final OffersBaseFragment fragment;

    OfferClickableSpan(OffersBaseFragment offersBaseFragment) {
        this.fragment = offersBaseFragment;
    }

    @Override
    public void onClick(View widget) {
        if (null != fragment.activity) {
            ((VpnBaseActivity) fragment.activity).checkBuildExpiry();
            ((BaseActivity) fragment.activity).hideKeyboard();
        }
    }
}
