/*
 * Shows the no-internet screen for roaming, with a single button. The button's label is
 * upper-cased through TextFormatter, and tapping it opens the system data-roaming settings through
 * OpenRoamingSettingsListener.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.common.TextFormatter;

public class NoInternetRoamingFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container without attaching, as the fragment manager adds the
        // returned view itself.
        View mView = inflater.inflate(R.layout.roamfree_no_internet_open_roaming, container, false);
        Button roamingBtn = (Button) mView.findViewById(R.id.roaming_btn);

        roamingBtn.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.roaming_btn), TextFormatter.CaseType.UPPER_CASE));
        // The listener holds this fragment so it can start the settings activity from it.
        roamingBtn.setOnClickListener(new OpenRoamingSettingsListener(this));
        return mView;
    }
}
