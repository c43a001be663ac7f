/*
 * Second intro page: inflates its layout and sets the title and detail text to the two typefaces
 * kept as static fields on NetworkUtils.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.R;

public class IntroSecondFragment extends Fragment {


    public IntroSecondFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's container adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_roamfree_intro_second, container, false);
        TextView titleText = (TextView)view.findViewById(R.id.tv_title);
        // The typeface is read when the view is created, so it must be set on NetworkUtils before
        // this page is shown.
        titleText.setTypeface(NetworkUtils.symbolTypeface);
        TextView detailText = (TextView)view.findViewById(R.id.tv_detail);
        detailText.setTypeface(NetworkUtils.bodyTypeface);

        return view;
    }
}
