/*
 * Shows a subscription intro page. It inflates fragment_subscription_intro_second, gives its title
 * and detail views the symbol and body typefaces from NetworkUtils, and fills them with strings
 * fetched through AppUtils.getStringResource.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.res.R;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.NetworkUtils;

public class IntroSecondFragment2 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The casts have no null check, so tv_title and tv_detail must both exist in this layout
        // as TextViews. Each is looked up twice, once for the typeface and once for the text.
        View introSecFragLayout = inflater.inflate(R.layout.fragment_subscription_intro_second, container, false);
        ((TextView) introSecFragLayout.findViewById(R.id.tv_title)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView) introSecFragLayout.findViewById(R.id.tv_detail)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) introSecFragLayout.findViewById(R.id.tv_title)).setText(AppUtils.getStringResource(R.string.subscription_intro_title_second));
        ((TextView) introSecFragLayout.findViewById(R.id.tv_detail)).setText(AppUtils.getStringResource(R.string.subscription_intro_detail_second));
        return introSecFragLayout;
    }
}
