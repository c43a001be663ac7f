/*
 * Inflates the first intro page and gives its title and detail texts the shared symbolTypeface and
 * bodyTypeface from NetworkUtils.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.R;
import com.meltario.freeway.android.NetworkUtils;

public class RoamfreeIntroFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing the container with attachToRoot false lets the layout params resolve against the
        // parent, while the fragment manager does the attaching.
        View view=inflater.inflate(R.layout.fragment_roamfree_intro_first, container, false);
        ((TextView)view.findViewById(R.id.tv_title)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView)view.findViewById(R.id.tv_detail)).setTypeface(NetworkUtils.bodyTypeface);
        return view;
    }

}
