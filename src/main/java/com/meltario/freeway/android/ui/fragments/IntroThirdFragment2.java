/*
 * Final intro page with a get-started button handled by the fragment itself. A click either
 * returns RESULT_OK to the caller, when the activity was opened from help, or records a
 * GET_STARTED exit and lets the host IntroActivity continue.
 */
package com.meltario.freeway.android.ui.fragments;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.R;
import com.meltario.freeway.android.ui.IntroActivity;

public class IntroThirdFragment2 extends Fragment implements View.OnClickListener {


    public IntroThirdFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onClick(View view) {

        // A detached fragment has no activity, so clicks arriving after removal are ignored.
        if (!isAdded()) {
            return;
        }

        final Intent intent = getActivity().getIntent();

        // If the extra is missing it counts as false, so the intro takes the normal get-started
        // path.
        boolean isFromHelp = intent.getBooleanExtra("isFromHelp", false);

        // When opened from help, the caller receives RESULT_OK and the intro closes without
        // tracking.
        if (isFromHelp) {
            getActivity().setResult(RESULT_OK);
            getActivity().finish();
        }
        else {
            ((IntroActivity)getActivity()).trackIntroAction(IntroActivity.ExitReason.GET_STARTED.name(), 0);
            ((IntroActivity)getActivity()).afterResume();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_roamfree_intro_third, container, false);
        TextView titleText = (TextView)view.findViewById(R.id.tv_title);
        titleText.setTypeface(NetworkUtils.symbolTypeface);
        TextView detailText = (TextView)view.findViewById(R.id.tv_detail);
        detailText.setTypeface(NetworkUtils.bodyTypeface);
        // This fragment is the button's listener, so onClick above handles the tap.
        view.findViewById(R.id.get_statrted_btn).setOnClickListener(this);

        return view;
    }
}
