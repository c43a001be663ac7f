/*
 * Shows the first intro page. onCreateView inflates fragment_intro_first and then sets the fonts
 * of its text views from typefaces held as static fields on NetworkUtils.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.res.R;

import com.meltario.freeway.android.NetworkUtils;

public class IntroFirstFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment machinery, so the container only
        // supplies layout parameters.
        View introFirstLayout = inflater.inflate(R.layout.fragment_intro_first, container, false);
        applyTypefaces(introFirstLayout);
        return introFirstLayout;
    }

    /**
     * Maps the title, caption, symbol and body typefaces onto fixed ids. Each id must resolve to a
     * TextView in this layout: a missing id makes findViewById return null, giving a
     * NullPointerException, and any other view type gives a ClassCastException.
     */
    private void applyTypefaces(View v) {
        ((TextView)v.findViewById(R.id.tv_title)).setTypeface(NetworkUtils.titleTypeface);
        ((TextView)v.findViewById(R.id.tv_appname)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView)v.findViewById(R.id.tv_category)).setTypeface(NetworkUtils.captionTypeface);
        ((TextView)v.findViewById(R.id.tv_offer_title)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView)v.findViewById(R.id.tv_detail_appname)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView)v.findViewById(R.id.tv_detail_category)).setTypeface(NetworkUtils.captionTypeface);
        ((TextView)v.findViewById(R.id.tv_detail_offer)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView)v.findViewById(R.id.tv_offer_desc)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)v.findViewById(R.id.tv_offer_expire)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)v.findViewById(R.id.tv_claim_desc)).setTypeface(NetworkUtils.bodyTypeface);
    }


}
