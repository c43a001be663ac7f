/*
 * Handles clicks on the invite screen's back button and link icon, reading the link text and
 * activity from the given fragment.
 */
package com.meltario.freeway.android.ui.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.R;
import com.meltario.freeway.android.ui.FriendInvitationActivity;

class InviteClickListener
    implements android.view.View.OnClickListener {

    final FriendInviteFragment fragment;

    InviteClickListener(FriendInviteFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        // The back button delegates to the host activity's back handling, which assumes the host
        // is a FriendInvitationActivity.
        if (id == R.id.back_btn) {
            ((FriendInvitationActivity)fragment.getActivity()).onBackPressed();
        } else if (id == R.id.link_icon_container) {
            ((ClipboardManager)fragment.getContext().getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("Link URL", fragment.linkText.getText()));
            // After the link text is copied to the clipboard as plain text, it is shared under the
            // app's display name.
            fragment.shareReferralLink(AppUtils.getAppName(fragment.getActivity()));
        }
    }
}
