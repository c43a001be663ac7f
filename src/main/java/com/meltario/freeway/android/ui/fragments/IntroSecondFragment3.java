/*
 * Inflates an intro layout and sets a shared typeface on each of five text views, the same way the
 * other intro fragments do.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.R;

import com.meltario.freeway.android.NetworkUtils;

public class IntroSecondFragment3 extends Fragment {

    /**
     * Every id listed here must be a TextView in fragment_intro_second, or the lookup or the cast
     * fails.
     */
    private void applyFonts(View rootView) {
        ((TextView)rootView.findViewById(R.id.header_tutorial3)).setTypeface(NetworkUtils.titleTypeface);
        ((TextView)rootView.findViewById(R.id.statusbar)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)rootView.findViewById(R.id.freedata_txt)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)rootView.findViewById(R.id.notification)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)rootView.findViewById(R.id.free_sponsored_data)).setTypeface(NetworkUtils.bodyTypeface);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached to the container here, because the fragment manager attaches
        // the returned view.
        View view = inflater.inflate(
                R.layout.fragment_intro_second, container, false);
        applyFonts(view);
        return view;
    }
}
