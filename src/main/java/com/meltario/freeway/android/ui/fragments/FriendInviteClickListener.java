/*
 * Routes clicks from the user-info form's views by view id. Submit runs validateInput first and
 * calls submitUserInfo only when it returns true. The Facebook row starts FacebookLogin with the
 * fragment's activity. Back forwards to the host activity, cast to FriendInvitationActivity.
 */
package com.meltario.freeway.android.ui.fragments;

import android.view.View;

import vms.com.vn.mobifonego.R;
import com.meltario.freeway.android.FacebookLogin;
import com.meltario.freeway.android.ui.FriendInvitationActivity;

class FriendInviteClickListener implements View.OnClickListener {

    final UserInfoFragment fragment;

    FriendInviteClickListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit_btn) {
            // Validation gates submission, so an invalid form produces no submit call at all.
            if (fragment.validateInput()) {
                fragment.submitUserInfo();
            }
        } else if (id == R.id.facebook_view_rl) {
            FacebookLogin.getInstance().login(fragment.getActivity());
        } else if (id == R.id.back_btn) {
            ((FriendInvitationActivity) fragment.getActivity()).onBackPressed();
        }
    }
}
