/*
 * Click handler for the invite sign-up screen. Back delegates to the host
 * FriendInvitationActivity's back handling, and the sign-up button asks it to show the user info
 * page; the host must be that activity.
 */
package com.meltario.freeway.android.ui.fragments;

import android.view.View;

import vms.com.vn.mobifonego.R;
import com.meltario.freeway.android.common.SharePage;
import com.meltario.freeway.android.ui.FriendInvitationActivity;

class SignUpClickListener implements View.OnClickListener {
  final FriendInviteFragment2 owner;

  SignUpClickListener(FriendInviteFragment2 owner) {
    this.owner = owner;
  }

  @Override public void onClick(View v) {
    int viewId = v.getId();

    if (viewId == R.id.back_btn) {
      ((FriendInvitationActivity) owner.getActivity()).onBackPressed();
    } else if (viewId == R.id.sign_up_btn) {
      ((FriendInvitationActivity) owner.getActivity()).showPage(SharePage.USER_INFO, true);
    }
  }
}
