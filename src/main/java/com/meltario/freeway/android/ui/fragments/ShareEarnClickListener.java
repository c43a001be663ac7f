/*
 * Click handler for the earn screen. Back delegates to the host FriendInvitationActivity's back
 * handling, and the share button asks it to show the keep-sharing share page. The host must be a
 * FriendInvitationActivity for the casts to work.
 */
package com.meltario.freeway.android.ui.fragments;

import android.view.View;

import vms.com.vn.mobifonego.R;
import com.meltario.freeway.android.common.SharePage;
import com.meltario.freeway.android.ui.FriendInvitationActivity;

class ShareEarnClickListener implements View.OnClickListener {
  final FriendInviteEarnFragment owner;

  ShareEarnClickListener(FriendInviteEarnFragment owner) {
    this.owner = owner;
  }

  @Override public void onClick(View v) {
    int viewId = v.getId();

    if (viewId == R.id.back_btn) {
      ((FriendInvitationActivity) owner.getActivity()).onBackPressed();
    } else if (viewId == R.id.share_link_button) {
      ((FriendInvitationActivity) owner.getActivity()).showPage(SharePage.KEEP_SHARING_SHARE_PAGE, true);
    }
  }
}
