/*
 * Shows the trial intro page and handles its get-started button. onCreateView inflates
 * fragment_overpass_intro_third, keeps the button and the unlimited-trial text in fields, fills
 * that text with a duration, swaps the logo for one brand and applies fonts. onClick then either
 * returns a result to the calling screen or tells the hosting IntroActivity to continue.
 * applyTypefaces reads the two fields, so it depends on onCreateView having assigned them first.
 */
package com.meltario.freeway.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.res.R;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.ui.IntroActivity;

public class IntroTrialFragment extends Fragment implements View.OnClickListener {
    private Button getStartedButton;
    private TextView unlimitedTrialDataText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View introTrialLayout = inflater.inflate(R.layout.fragment_overpass_intro_third, container, false);
        getStartedButton = (Button) introTrialLayout.findViewById(R.id.get_statrted_btn);
        unlimitedTrialDataText = (TextView) introTrialLayout.
                findViewById(R.id.unlimited_trial_data_txt);
        // The hours count is fixed at 4. If hours resolves to hours and unlimited_use_for to
        // Unlimited use for %s, the text reads Unlimited use for 4 hours.
        String duration = "4" + " " + AppUtils.getStringResource(R.string.hours);
        unlimitedTrialDataText.setText(String.format(
                AppUtils.getStringResource(R.string.unlimited_use_for), duration));
        getStartedButton.setOnClickListener(this);
        // Only the MOBIFONEGO brand replaces the logo drawable; other brands keep the image the
        // layout provides.
        if(BrandConfig.brand == BrandConfig.Brand.MOBIFONEGO){
            ImageView trial_logo = (ImageView) introTrialLayout.findViewById(R.id.unlimited_trial_logo);
            trial_logo.setImageDrawable(getResources().getDrawable(
                    R.drawable.get_overpass_trial));
        }

        // This must come after the button and text fields are assigned above, since applyTypefaces
        // sets their fonts directly through the fields.
        applyTypefaces(introTrialLayout);
        return introTrialLayout;
    }

    private void applyTypefaces(View v) {
        ((TextView) v.findViewById(R.id.what_next_txt)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView) v.findViewById(R.id.select_app_txt)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) v.findViewById(R.id.app_youtube_txt)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) v.findViewById(R.id.choose_trial_offer_txt)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) v.findViewById(R.id.unlimited_youtube_txt)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) v.findViewById(R.id.trial_youtube_txt)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) v.findViewById(R.id.exprience_more_data_txt)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) v.findViewById(R.id.unlimite_data_txt)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView) v.findViewById(R.id.sponsored_txt)).setTypeface(NetworkUtils.iconTypeface);
        getStartedButton.setTypeface(NetworkUtils.bodyTypeface);
        unlimitedTrialDataText.setTypeface(NetworkUtils.symbolTypeface);
    }

    @Override
    public void onClick(View v) {
        // isAdded guards the getActivity calls below against a click arriving while the fragment
        // is not attached.
        if (isAdded()) {

            Intent intent = getActivity().getIntent();
           // The flag comes from the intent that launched the activity and defaults to false when
           // the extra is absent.
           boolean isFromHelp = intent.getBooleanExtra("isFromHelp", false);
            // When opened from help, the activity reports RESULT_OK to its caller and closes.
            // Otherwise the host, which must be an IntroActivity for the casts to succeed, records
            // GET_STARTED with a value of 0 and then runs afterResume.
            if(isFromHelp){
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else{
                ((IntroActivity) getActivity()).trackIntroAction(IntroActivity.ExitReason.GET_STARTED.name(), 0);
                ((IntroActivity) getActivity()).afterResume();
            }

        }
    }

}
