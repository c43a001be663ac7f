/*
 * Shows a setup-error screen whose visible box depends on the errorType argument. onCreateView
 * fills every box's texts and upper-cased button labels up front. onViewCreated reads the
 * argument, sets the headline, reveals one box and attaches the shared click listener to that
 * box's button. The code relies on that call order, because the setupErrorText field is filled
 * only in onCreateView.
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
import android.widget.TextView;

import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.common.TextFormatter;

public class RoamFreeErrorFragment extends Fragment {

    /**
     * Unicode code points, turned into strings by AppUtils.codePointToString and inserted into the
     * airplane and unsupported messages.
     */
    private int airplaneEmojiCode = 0x1F914;
    private int unsupportedEmojiCode = 0x1F61E;
    /**
     * One SettingsClickListener serves every button that gets a listener, so it must tell buttons
     * apart by the view it receives.
     */
    private View.OnClickListener buttonClickListener = new SettingsClickListener(this);
    private TextView setupErrorText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_roamfree_error, container, false);

        // Each error string is a format resource that takes the converted code point as its single
        // argument.
        String airplaneText = getResources().getString(ResourceIds.setup_error_airplane_text, AppUtils.codePointToString(airplaneEmojiCode));
        String unsupportedText = getResources().getString(ResourceIds.setup_error_unsupported_text, AppUtils.codePointToString(unsupportedEmojiCode));

        TextView errorAirplaneTv = (TextView) mView.findViewById(R.id.error_airplane);
        TextView errorUnsupportedTv = (TextView) mView.findViewById(R.id.error_unsupported);

        Button airplaneBtn = (Button) mView.findViewById(R.id.airplane_btn);
        Button cportalBtn = (Button) mView.findViewById(R.id.open_cportal_btn);
        Button roamingBtn = (Button) mView.findViewById(R.id.roaming_btn);

        setupErrorText = (TextView) mView.findViewById(R.id.setup_error_tv);

        airplaneBtn.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.airplane_btn), TextFormatter.CaseType.UPPER_CASE));
        cportalBtn.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.open_cportal_btn), TextFormatter.CaseType.UPPER_CASE));
        // The roaming button gets its label here, but none of the branches in onViewCreated gives
        // it a listener.
        roamingBtn.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.roaming_btn), TextFormatter.CaseType.UPPER_CASE));

        errorAirplaneTv.setText(airplaneText);
        errorUnsupportedTv.setText(unsupportedText);

        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments, or an errorType that matches none of the three values, no box is
        // revealed and the headline keeps its layout text.
        Bundle args = getArguments();
        if (args != null) {
            String errorType = args.getString("errorType");
            View errorView = null;
            if ("open.no.internet.no.network".equals(errorType)) {
                // The no-network case only reveals its box; it attaches no button listener.
                setupErrorText.setText(ResourceIds.setup_error_text);
                errorView = view.findViewById(R.id.pdp_ctx_box);

            } else if ("open.no.internet.airplane.mode.on".equals(errorType)) {
                setupErrorText.setText(ResourceIds.setup_error_text);
                errorView = view.findViewById(R.id.airplane_box);
                Button airplaneBtn = (Button) view.findViewById(R.id.airplane_btn);
                airplaneBtn.setOnClickListener(buttonClickListener);
            } else if ("activate.roaming.pack".equals(errorType)) {
                // The roaming-pack case uses a different headline from the other two cases and
                // wires the open-cportal button.
                setupErrorText.setText(ResourceIds.sorry_inconvenience);
                errorView = view.findViewById(R.id.unsupported_box);
                Button cportalBtn = (Button) view.findViewById(R.id.open_cportal_btn);
                cportalBtn.setOnClickListener(buttonClickListener);
            }
            // Only the selected box is made visible; the rest keep whatever visibility the layout
            // gives them.
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }
}
