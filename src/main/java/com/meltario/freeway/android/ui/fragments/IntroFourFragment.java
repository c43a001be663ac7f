/*
 * Inflates an intro layout and gives each of its text views one of the shared typefaces before
 * returning the view to the host. onCreateView inflates the layout, and applyFonts then finds each
 * text view by id and sets a typeface taken from a static field on NetworkUtils.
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

public class IntroFourFragment extends Fragment {

    /**
     * Each id must exist in the inflated layout as a TextView. A missing id causes a
     * NullPointerException, and a view of another type causes a ClassCastException. The typefaces
     * are read from the static fields when this method runs.
     */
    private void applyFonts(View rootView) {
        ((TextView)rootView.findViewById(R.id.header_text)).setTypeface(NetworkUtils.titleTypeface);
        ((TextView)rootView.findViewById(R.id.tv_category)).setTypeface(NetworkUtils.captionTypeface);
        ((TextView)rootView.findViewById(R.id.tv_viewalloffers)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)rootView.findViewById(R.id.featured_offer)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)rootView.findViewById(R.id.tv_appname)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)rootView.findViewById(R.id.cat_text)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)rootView.findViewById(R.id.cat_offer_text)).setTypeface(NetworkUtils.captionTypeface);
        ((TextView)rootView.findViewById(R.id.sponsored_text)).setTypeface(NetworkUtils.buttonTypeface);
        ((TextView)rootView.findViewById(R.id.offer)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)rootView.findViewById(R.id.my_total_text)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)rootView.findViewById(R.id.tv_claim_desc)).setTypeface(NetworkUtils.bodyTypeface);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Attaching it here as well would give the view two parents.
        View view = inflater.inflate(
                R.layout.fragment_intro_four, container, false);
        applyFonts(view);
        return view;
    }
}
