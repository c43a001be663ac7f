/*
 * Routes clicks on the manual phone-entry screen by view id and ignores any other id. OK validates
 * the number, writes fragment.readPhoneNumber() back into the field and opens the confirm dialog.
 * A tap on the container hides the keyboard, and the country field opens the country list for a
 * result. The activation-code link jumps to verification, and back returns to the auth fragment
 * with an empty Bundle.
 */
package com.meltario.freeway.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.android.common.R;
import com.meltario.freeway.android.ui.AuthenticateActivity;
import com.meltario.freeway.android.ui.BaseLauncherActivity;
import com.meltario.freeway.android.ui.CountryListActivty;
import com.meltario.freeway.android.ui.VerificationActivity;

class AuthenticateClickListener implements View.OnClickListener {
    final ManualAuthenticateFragment fragment;

    AuthenticateClickListener(ManualAuthenticateFragment fragment) {
        this.fragment =fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok_btn) {
            if (fragment.validatePhoneNumber()) { // need to validate phone number
                // The action bar stays in the pressed orange while the confirm dialog is open;
                // both dialog listeners set it back to plain orange before dismissing.
                fragment.actionBarLayout.setBackgroundColor(fragment.getResources().getColor(R.color.orange_pressed));
                fragment.phoneNumberEditText.setText(fragment.readPhoneNumber());
                fragment.showConfirmDialog();
            }
        }else if (id == R.id.authenticate_activity_container) {
            ((BaseLauncherActivity) fragment.getActivity()).hideKeyboard();
        } else if (id == R.id.country_name) {
            Intent i = new Intent(fragment.getActivity(), CountryListActivty.class);
            // 540 is the request code, and the country list's result comes back to this fragment
            // tagged with it.
            fragment.startActivityForResult(i, 540);
        }else if (id == R.id.already_have_activation_code) {
            Intent intent = new Intent(fragment.getActivity(), VerificationActivity.class);
            fragment.startActivity(intent);
            // Finishing the host activity after starting verification takes this screen off the
            // back stack, so pressing back from verification does not land here.
            fragment.getActivity().finish();
        } else if (id == R.id.back_btn) {
            ((AuthenticateActivity) fragment.getActivity()).showAuthFragment(true, new Bundle());
        }
    }
}
