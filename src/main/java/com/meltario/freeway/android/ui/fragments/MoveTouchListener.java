package com.meltario.freeway.android.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

class MoveTouchListener implements View.OnTouchListener {
    final FriendInviteFragment fragment;

    MoveTouchListener(FriendInviteFragment fragment)
    {
        this.fragment = fragment;
    }

    // consume move events
    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        // Action 2 is MotionEvent.ACTION_MOVE; returning true only for it lets down and up events
        // pass through.
        return motionevent.getAction() == 2;
    }
}
