/*
 * Shows the first subscription intro page: it inflates the layout, gives the title the symbol
 * typeface and the detail the body typeface, and fills both from string resources through
 * AppUtils.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.NetworkUtils;

public class SubscriptionIntroFirstFragment extends Fragment {

    public SubscriptionIntroFirstFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container without attaching, leaving the fragment manager to add
        // the view.
        View view = inflater.inflate(R.layout.fragment_subscription_intro_first, container, false);
        TextView titleTv =  (TextView) view.findViewById(R.id.tv_title);
        TextView detailTv =  (TextView) view.findViewById(R.id.tv_detail);
        // The title and detail use different shared typefaces from NetworkUtils; both must be
        // loaded before this view is created, or the default font is used.
        titleTv.setTypeface(NetworkUtils.symbolTypeface);
        detailTv.setTypeface(NetworkUtils.bodyTypeface);
        titleTv.setText(AppUtils.getStringResource(ResourceIds.subscription_intro_title_first));
        detailTv.setText(AppUtils.getStringResource(ResourceIds.subscription_intro_detail_first));
        return view;
    }
}
