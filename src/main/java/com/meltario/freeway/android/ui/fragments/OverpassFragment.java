/*
 * Shows the overpass subscription screen. onCreateView inflates its layout, bindViews sets
 * typefaces from NetworkUtils' static fields on its text views, and three of those views then get
 * text loaded through AppUtils.getStringResource.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.NetworkUtils;

import lib.resources.app.R;

public class OverpassFragment extends Fragment {

    /**
     * Each cast assumes the id exists in the inflated layout as a TextView; a missing id throws
     * NullPointerException.
     */
    private void bindViews(View view) {
        ((TextView)view.findViewById(R.id.overpass_header)).setTypeface(NetworkUtils.captionTypeface);
        ((TextView)view.findViewById(R.id.overpass_text)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)view.findViewById(R.id.manage_subscription_tv)).setTypeface(NetworkUtils.captionTypeface);
        ((TextView)view.findViewById(R.id.launch_playstore_tv)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)view.findViewById(R.id.tap_menu_tv)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)view.findViewById(R.id.tap_freeway_tv)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)view.findViewById(R.id.tap_freeway_detail_tv)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)view.findViewById(R.id.select_option_tv)).setTypeface(NetworkUtils.bodyTypeface);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_intro_subscription_overpass, container, false);
        // Typefaces are applied first; the setText calls that follow change only the text, so the
        // typeface stays.
        bindViews(view);

        ((TextView)view.findViewById(R.id.overpass_text)).setText(AppUtils.getStringResource(R.string.overpass_desc));

        ((TextView)view.findViewById(R.id.tap_freeway_tv))
                .setText(AppUtils.getStringResource(R.string.tap_freeway_text));

        ((TextView)view.findViewById(R.id.tap_freeway_detail_tv))
                .setText(AppUtils.getStringResource(R.string.text_freeway_detail_page));

        // The returned view already holds its typefaces and text.
        return view;
    }
}
