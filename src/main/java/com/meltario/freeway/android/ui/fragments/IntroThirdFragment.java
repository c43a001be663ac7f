/*
 * Shows the third intro page by inflating fragment_intro_third and styling seven of its text views
 * with the title, body, caption and symbol typefaces kept in static NetworkUtils fields.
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

public class IntroThirdFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View introThirdLayout = inflater.inflate(R.layout.fragment_intro_third, container, false);
        // Fonts are set before the view is handed back to the fragment manager.
        applyTypefaces(introThirdLayout);
        return introThirdLayout;
    }

    /**
     * Every id here must name a TextView inside fragment_intro_third. A missing id yields null
     * from findViewById and then a NullPointerException, and a different view type yields a
     * ClassCastException.
     */
    private void applyTypefaces(View v) {
        ((TextView) v.findViewById(R.id.earn_free_top_up_header_tv)).setTypeface(
                NetworkUtils.titleTypeface);
        ((TextView) v.findViewById(R.id.install_useapp_earntopup)).setTypeface(
                NetworkUtils.bodyTypeface);
        ((TextView) v.findViewById(R.id.offer_txt)).setTypeface(NetworkUtils.bodyTypeface);

        ((TextView) v.findViewById(R.id.earnamount)).setTypeface(NetworkUtils.captionTypeface);
        ((TextView) v.findViewById(R.id.app_name)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView) v.findViewById(R.id.catgory_name)).setTypeface(NetworkUtils.captionTypeface);
        ((TextView) v.findViewById(R.id.app_desc)).setTypeface(NetworkUtils.captionTypeface);

    }

}
