package com.meltario.freeway.android.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

import app.ui.res.R;

import com.meltario.freeway.android.ui.FriendInvitationActivity;

class ScrollTouchListener implements View.OnTouchListener {
    final UserInfoFragment fragment;

    ScrollTouchListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.user_info_scrollview) {
            // The cast assumes the host is a FriendInvitationActivity. Its hideKeyboard result
            // decides whether the scroll view's touch is consumed.
            return ((FriendInvitationActivity) fragment.getActivity()).hideKeyboard();
        }
        // Touches on any other view are left unconsumed.
        return false;
    }
}
